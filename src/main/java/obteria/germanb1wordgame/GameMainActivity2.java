package obteria.germanb1wordgame;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Hangman-style activity: any letter can be guessed from a fixed keyboard. Each miss shows the
 * next image, and ten misses end the round.
 */
public class GameMainActivity2 extends AppCompatActivity {

    // Definition of the variables of interface items
    private TextView wordTextView;  // Display the current word to be guessed
    private ImageView makeupImageView;  // Display the hangman images
    private ImageButton volumeImageButton;  // Volume button on the Game Activity
    private LinearLayout keyboardLayout;  // To store the buttons rows and switch ON/OFF between each game


    // Definition of sound object
    private SoundPool mSoundPool;  // SoundPool object for playing sound
    private int gameStartSoundID, correctSoundID, wrongSoundID, victorySoundID, gameOverSoundID;  // IDs of sound that will be used


    // Definition of the global variables
    private ArrayList<String> wordList;  // ArrayLists for the database of German words
    private String currentWord, userWord;
    private int wrongNum;
    boolean isMute;  // Volume ON and OFF status

    // Interstitial ads
    private int useNum;
    InterstitialAd mInterstitialAd;
    boolean mIsPremium = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity_main2);

        // If the user is not a premium user, initialize the InterstitialAd object and request an ad
        mIsPremium = getIntent().getBooleanExtra("is_premium", false);

        if(!mIsPremium) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            // Create an ad request to load an interstitial ad.
            requestNewInterstitial();
        }


        useNum = 0;  // Initialize the number of game times


        // #Initialize the interface items of Game Activity
        keyboardLayout = findViewById(R.id.keyboard_layout);
        wordTextView = findViewById(R.id.word_textView);
        makeupImageView = findViewById(R.id.makeup_imageView);
        volumeImageButton = findViewById(R.id.volume_imageButton);


        // #Define the initial status of keyboard sound
        isMute = false;
        volumeImageButton.setImageResource(R.drawable.volume_on);


        // #Initialize the SoundPool object and read the wave file in the res/raw sound resource directory and load them
        createSoundPool();
        gameStartSoundID = mSoundPool.load(this, R.raw.game_start, 1);
        correctSoundID = mSoundPool.load(this, R.raw.correct, 1);
        wrongSoundID = mSoundPool.load(this, R.raw.wrong, 1);
        victorySoundID = mSoundPool.load(this, R.raw.victory, 1);
        gameOverSoundID = mSoundPool.load(this, R.raw.game_over, 1);
        // Initialize sound pool ends


        loadNounList();

        // The list must be loaded before the first word is drawn.
        getRandomWord();
    }


    // Request a new interstitial ad when closing it for better loading
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Show an interstitial ad on every third call
    public void showAnInterstitialAd() {
        if(!mIsPremium) {
            // The counter runs 1, 2, 3 and then resets. If no ad is loaded on the third call, that
            // turn passes without one.
            if (++useNum == 3) {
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


    // Loads the German words from a raw text file, one word per line
    public void loadNounList(){
        wordList = new ArrayList<>();

        try{
            InputStream is = getResources().openRawResource(R.raw.vocabulary_de);
            if (is != null){
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                do{
                    line = reader.readLine();
                    if (line == null)
                        break;
                    // Blank lines are skipped: an empty word shows nothing and could never be won.
                    if (!line.trim().isEmpty())
                        wordList.add(line.trim());
                }while(line != null);
                is.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    // Randomly load one word
    public void getRandomWord(){

        // Set all the buttons of the keyboard as enabled and set the GUI items to the initial status
        keyboardLayout.setVisibility(View.VISIBLE);  // Turn on the KeyboardLayout for next game
        // The keyboard is expected to hold only rows of Buttons. Every key is re-enabled because
        // guesses from the last round left them disabled.
        for(int i = 0; i < keyboardLayout.getChildCount(); i++){
            LinearLayout row = (LinearLayout) keyboardLayout.getChildAt(i);
            for(int j = 0; j < row.getChildCount(); j++){
                Button key = (Button) row.getChildAt(j);
                key.setEnabled(true);  // Turn on the default keys for next game
            }
        }
        wordTextView.setTextColor(Color.YELLOW);  // Turn the word to yellow for next game
        // Resets to image index 0 to match wrongNum being set to 0 below.
        makeupImageView.setImageResource(getResources().getIdentifier("guess_word0", "drawable", getPackageName()));  // Display the initial hangman image


        wrongNum = 0;  // Initialize the number of wrong letters pressed to 0, when get a new word from wordList

        // Math.random() is below 1, so the index stays in range. An empty or unreadable word list
        // makes get() throw here.
        int randomNum = (int)(Math.random() * wordList.size());  // Get a random word from word list.
        currentWord = wordList.get(randomNum);
        userWord = currentWord;

        // One bar per character. The victory check later looks for any remaining bar.
        for (int i = 0; i < currentWord.length(); i++)
            userWord = userWord.substring(0, i) + "\u2015" + userWord.substring(i+1);

        wordTextView.setText(userWord);  // Show the dashes

        playSound(gameStartSoundID);
    }


    public void onKeyClick(View v){
        Button currentButton = (Button) v;
        String currentKey = currentButton.getText().toString();
        // Disabling the key before scoring means each letter can count as a miss at most once per
        // round.
        currentButton.setEnabled(false);  // Disable the pressed key

        // Matching ignores case: each word character is lower-cased before comparison. The key
        // labels are expected to be lower case.
        if (currentWord.toLowerCase().indexOf(currentKey) != -1){
            for (int i = 0; i < currentWord.length(); i++){
                if (String.valueOf(currentWord.charAt(i)).toLowerCase().equals(currentKey))
                    userWord = userWord.substring(0, i) + currentWord.charAt(i) + userWord.substring(i + 1);
            }
            wordTextView.setText(userWord);  // Show the current guess, if there exist more than one of current guess in a word, then all should be shown

            // No bar left means the whole word is revealed. The keyboard is hidden so that no
            // further guesses count.
            if (userWord.indexOf("\u2015") == -1){
                wordTextView.setTextColor(Color.GREEN);
                keyboardLayout.setVisibility(View.INVISIBLE);
                playSound(victorySoundID);
            }
            else
                playSound(correctSoundID);
        }
        else {
            wrongNum += 1;
            // The image name follows the miss count, from guess_word1 up to guess_word10. A
            // missing drawable makes getIdentifier return 0.
            makeupImageView.setImageResource(getResources().getIdentifier("guess_word" + wrongNum, "drawable", getPackageName()));  // Display the next hangman image
            // The tenth miss reveals the word and hides the keyboard. This keeps wrongNum from
            // passing 10, so no image beyond that is requested.
            if (wrongNum < 10)
                playSound(wrongSoundID);
            else{
                wordTextView.setText(currentWord);
                keyboardLayout.setVisibility(View.INVISIBLE);
                playSound(gameOverSoundID);
            }
        }
    }


    // When the Answer button is touched, the word will be displayed directly
    public void onAnswerButtonClick(View v){
        wordTextView.setText(currentWord);
        keyboardLayout.setVisibility(View.INVISIBLE);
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
}  // End of Game Class
