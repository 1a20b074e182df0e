package obteria.germanb1wordgame;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Word game activity: a random noun from the level chosen in the spinner is shown as dashes, and
 * its letters are offered as shuffled keys that must be pressed in word order.
 */
public class GameMainActivity1 extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    // Definition of the variables of interface items
    private TextView articleTextView, nounTextView; // Article and noun of the current word
    private TextView translationTextView;  // Translation of the current word
    private ImageButton volumeImageButton;  // Volume button on the Game Activity
    private FlowLayout flowLayout;  // Scroll Layout of the scrolling keyboard

    private Spinner levelSpinner;  // Spinner for choosing the level of dictionary
    private String[] spinnerData = {"A1", "A2", "B1"};


    // Definition of sound object
    private SoundPool mSoundPool;  // SoundPool object for playing sound
    private int gameStartSoundID, correctSoundID, wrongSoundID, victorySoundID;  // IDs of sound that will be used


    // Definition of the global variables
    private ArrayList<String> articleList;
    private ArrayList<String> nounList;  // ArrayList for the database of German nouns
    private ArrayList<String> translationList;   // ArrayList for the database of the English translation of the German nouns
    private String currentArticle, currentNoun, userNoun, currentTranslation;
    private int userLetterIndex;  // The index number of the correct letter pressed by users from the flowing keyboard
    boolean isMute;  // Volume ON and OFF status
    private static final String PREF_NAME = "germanb1wordgame_pref";  // SharedPreference name for this App


    // Interstitial ads
    private int useNum;
    InterstitialAd mInterstitialAd;
    boolean mIsPremium = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity_main1);

        // If the user is not a premium user, initialize the InterstitialAd object and request an ad
        mIsPremium = getIntent().getBooleanExtra("is_premium", false);

        if(!mIsPremium) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loads the next ad as soon as one is closed, so a later fourth call has one
                    // ready.
                    requestNewInterstitial();
                }
            });

            // Create an ad request to load an interstitial ad.
            requestNewInterstitial();
        }

        useNum = 0;  // Initialize the number of game times

        // Initialize the interface items of Game Activity
        flowLayout = findViewById(R.id.flow_layout);
        articleTextView = findViewById(R.id.article_textView);
        nounTextView = findViewById(R.id.noun_textView);
        translationTextView = findViewById(R.id.translation_textView);
        volumeImageButton = findViewById(R.id.volume_imageButton);
        levelSpinner = findViewById(R.id.level_spinner);


        // #Define the initial status of keyboard sound
        isMute = false;
        volumeImageButton.setImageResource(R.drawable.volume_on);


        // #Initialize the SoundPool object and read the wave file in the res/raw sound resource directory and load them
        createSoundPool();
        // The IDs are kept so that playSound can reference each loaded sample later.
        gameStartSoundID = mSoundPool.load(this, R.raw.game_start, 1);
        correctSoundID = mSoundPool.load(this, R.raw.correct, 1);
        wrongSoundID = mSoundPool.load(this, R.raw.wrong, 1);
        victorySoundID = mSoundPool.load(this, R.raw.victory, 1);
        // Initialize sound pool ends


        // #Prepare Spinner for choosing the level of dictionary.
        levelSpinner = findViewById(R.id.level_spinner);
        List<String> spinnerList = new ArrayList<>();

        for(String item : spinnerData)
            spinnerList.add("Level " + item);

        // Creating adapter for levelSpinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, spinnerList);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        levelSpinner.setAdapter(dataAdapter);

        levelSpinner.setOnItemSelectedListener(this);

        SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        // Restores the level saved by onItemSelected. Setting the selection may also fire
        // onItemSelected, but that handler reloads only when the position differs from the stored
        // value.
        int currentLevel = sharedPref.getInt("currentLevel", 0);
        levelSpinner.setSelection(currentLevel);
        // Prepare Spinner for choosing the level of dictionary ends


        // #Load the words from the dictionary that corresponding to the selected level
        loadNounList();
    }  // End of OnCreate().


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Show an interstitial ad on every fourth call
    public void showAnInterstitialAd() {
        if(!mIsPremium) {
            // The counter runs 1, 2, 3, 4 and then resets. If the ad is not loaded on the fourth
            // call, that turn is lost and counting starts again.
            if (++useNum == 4) {
                useNum = 0;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }
        }
    }


    // Creates the SoundPool with the proper method based on the device SDK version
    protected void createSoundPool(){
        // Check the SDK version of device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();  // Initializes with the proper method based on device SDK version
        } else {
            createOldSoundPool();
        }
    }


    // Audio Attributes.Builder() is available only when the Build.VERSION.SDK_INT is greater than or equal to 21
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool(){
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
    }


    @SuppressWarnings("deprecation")
    protected void createOldSoundPool(){
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);
    }


    // Releases the SoundPool and its loaded sounds; onCreate makes a new one when the screen comes back
    @Override
    protected void onDestroy() {
        mSoundPool.release();
        super.onDestroy();
    }


    // Loads the articles, German nouns and their translations of the selected level from a raw text file into three ArrayLists.
    public void loadNounList(){
        articleList = new ArrayList<>();
        nounList = new ArrayList<>();
        translationList = new ArrayList<>();

        int resourceID;
        InputStream is;

        // The spinner items follow the order of spinnerData, so the selected position is also an
        // index into that array. Selecting "B1" opens the raw resource "b1_noun".
        String currentLevel = spinnerData[levelSpinner.getSelectedItemPosition()];

        if (currentLevel != null){
            currentLevel = currentLevel.toLowerCase() + "_" + "noun";
            // getIdentifier returns 0 when there is no raw resource of that name. openRawResource
            // then throws, the catch swallows it, and the lists stay empty.
            resourceID = getResources().getIdentifier(currentLevel, "raw", getPackageName());

            try{
                is = getResources().openRawResource(resourceID);
                if (is != null){
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    do{
                        line = reader.readLine();
                        if (line == null)
                            break;
                        // Each line is expected as "article noun * translation". The split pattern
                        // is a regex that escapes '*'. Lines without '*', or whose left part lacks
                        // a space-separated article and noun, are skipped.
                        String[] wordAndTranslation = TextUtils.split(line, "\\*");

                        if (wordAndTranslation.length >= 2){
                            // Only the first two words before '*' are kept. A noun written with a
                            // space would lose its second word.
                            String[] articleAndNoun = TextUtils.split(wordAndTranslation[0].trim()," ");

                            if(articleAndNoun.length >= 2){
                                articleList.add(articleAndNoun[0].trim());
                                nounList.add(articleAndNoun[1].trim());
                                // All three lists grow together only here, so the same index
                                // always refers to one article, noun and translation.
                                translationList.add(wordAndTranslation[1].trim());
                            }
                        }
                    }while(line != null);
                    is.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // This is called both from onCreate and after a level change, so the board is reset right
        // after the word lists are replaced.
        getRandomWord();  // If the loadNounList() is called by the selection of Spinner, then the game layout needs to be refreshed.
    }


    public void getRandomWord(){

        articleTextView.setTextColor(Color.YELLOW);
        nounTextView.setTextColor(Color.YELLOW);
        translationTextView.setText("");
        translationTextView.setVisibility(View.INVISIBLE);

        // Initialize the number of correct letter pressed to 0, when get a new word from nounList
        userLetterIndex = 0;


        // # Randomly load a word from the nounList and show a dash for each of its letters on the game interface
        int listSize = nounList.size();
        // Math.random() is below 1, so the index lies in 0..listSize-1. For example, 0.999 * 120
        // gives 119. An empty list gives 0, and the get() calls below would throw.
        int randomNum = (int)(Math.random()*listSize);  // Get a random index of the nounList

        // A randomly loaded word from the nounList
        currentArticle = articleList.get(randomNum);
        currentNoun = nounList.get(randomNum);
        currentTranslation = translationList.get(randomNum);

        // Capitalizes only the first character of the article, so "der" becomes "Der". An empty
        // article would make substring(0, 1) throw.
        articleTextView.setText(currentArticle.substring(0, 1).toUpperCase() + currentArticle.substring(1));

        userNoun = currentNoun;


        // Replaces each character with a horizontal bar, one by one, so the dash string has the
        // same length as the noun. The click handler relies on this when it writes a letter back
        // at userLetterIndex.
        for (int i = 0; i < currentNoun.length(); i++)
            userNoun = userNoun.substring(0, i) + "\u2015" + userNoun.substring(i+1);
        nounTextView.setText(userNoun);

        // Set the layouts and parameters, and initialize the flowing keyboard for the letter keys and add the listener for the letter keys
        String shuffledLetters = shuffle(currentNoun.toLowerCase());
        // Every new word builds a fresh set of keys, so the old ones must go. Their click handlers
        // would still read the current noun.
        flowLayout.removeAllViews();  // Clear the previous keyboard
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(5,5);

        for(int i = 0; i < shuffledLetters.length(); i++){
            Button letterButton = new Button(GameMainActivity1.this);
            letterButton.setText(String.valueOf(shuffledLetters.charAt(i)));
            letterButton.setAllCaps(false);
            flowLayout.addView(letterButton, -1, layoutParams);
            letterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Button pressedButton = (Button) v;
                    String pressedLetter = pressedButton.getText().toString();  // The letter key pressed by the user

                    // The pressed key is compared with the next letter of the noun in lower case,
                    // because the keys come from the lower-cased noun. A capital first letter
                    // still matches, and the original case is written back into userNoun.
                    if (pressedLetter.equals(currentNoun.substring(userLetterIndex, userLetterIndex + 1).toLowerCase())) {
                        // User pressed correct letter
                        userNoun = userNoun.substring(0, userLetterIndex) + currentNoun.substring(userLetterIndex, userLetterIndex + 1) + userNoun.substring(userLetterIndex + 1);
                        nounTextView.setText(userNoun);

                        userLetterIndex += 1;

                        // Hiding the used key keeps its letter from being pressed twice. A word
                        // with a repeated letter has one key for each occurrence, so every
                        // position can still be filled.
                        pressedButton.setEnabled(false);  // Disable the correct letter key immediately after pressing it
                        pressedButton.setVisibility(View.INVISIBLE);  // Make the correct button invisible.

                        // userLetterIndex reaching the noun length means every dash is filled.
                        // After that no key is left to press, so the substring above is never
                        // called past the end.
                        if (userLetterIndex < (currentNoun.length()))
                            playSound(correctSoundID);
                        else{
                            articleTextView.setTextColor(Color.GREEN);
                            nounTextView.setTextColor(Color.GREEN);
                            playSound(victorySoundID);
                        }
                   }
                    else {
                        // User pressed the wrong letter
                        playSound(wrongSoundID);
                    }
                }
            });

        }
        playSound(gameStartSoundID);
    }


    // This algorithm Fisher and Yates' original method is used to shuffle the letters of a word
    public String shuffle(String str){

        // Create a List from the String
        List<Character> characters = new ArrayList<>();
        for(char c : str.toCharArray())
            characters.add(c);

        StringBuilder output = new StringBuilder(str.length());
        while (characters.size() != 0){
            int randPicker = (int) (Math.random() * characters.size());
            output.append(characters.remove(randPicker));
        }
        return output.toString();
    }


    // When the Answer button is touched, the noun will be displayed directly
    public void onAnswerButtonClick(View v){
        nounTextView.setText(currentNoun);
        // Removing the keys ends input for this word, since no keys are left to press.
        flowLayout.removeAllViews();
    }


    // When the Hint button is touched, the translation of the noun will be displayed directly
    public void onHintButtonClick(View v){
        translationTextView.setVisibility(View.VISIBLE);
        translationTextView.setText(currentTranslation);
    }


    // The volume button ON/OFF controls the playing of the sound effects.
    public void onVolumeButtonClick(View v) {
        if(isMute) {
            isMute = false;
            volumeImageButton.setImageResource(R.drawable.volume_on);
        }
        else {
            isMute = true;
            volumeImageButton.setImageResource(R.drawable.volume_off);
        }
    }


    // NEXT button to get a new word
    public void onNextButtonClick(View v){
        getRandomWord();
        showAnInterstitialAd();
    }

    // Plays the given sound at the current music stream volume unless muted
    public void playSound(int sound){
        if (!isMute){

            //  Following lines get the user setting for the volume of media and use
            //  it as the volume of the sound effect
            AudioManager audioManager = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {

                //  Note: getStreamVolume returns current volume for Music stream (type 3)
                int stream = AudioManager.STREAM_MUSIC;

                //  Note: getStreamMaxVolume returns max volume for Music stream (type 3)
                float vol = (float)audioManager.getStreamVolume(stream) /
                        audioManager.getStreamMaxVolume(stream);

                //  Note: play method arguments are: soundID, left volume, right volume,
                //  priority, loop off(0)/on(-1), and rate (0.5=half, 2.0=double)
                mSoundPool.play(sound, vol, vol, 1, 0, 1.0f);
            }
        }
    }

    // Load the words list when the word level of the dictionary is changed
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        int currentLevel = sharedPref.getInt("currentLevel", 0);

        // The reload is skipped when the stored level is reselected, which includes the selection
        // made from onCreate. That way no word is drawn twice and no ad counter tick is spent at
        // startup.
        if (position != currentLevel){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("currentLevel", position);
            // commit() writes the level synchronously, before the reload reads the spinner.
            editor.commit();

            loadNounList();

            showAnInterstitialAd();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){}

}  // End of Game Class
