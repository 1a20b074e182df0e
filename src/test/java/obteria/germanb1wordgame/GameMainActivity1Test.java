/*
 * Drives the noun game under Robolectric. Each test starts the activity from its launcher intent,
 * presses on-screen buttons by their text, and checks the article, noun, translation, the flowing
 * keyboard's keys, the sounds recorded on the activity's SoundPool and how many interstitial ads
 * were shown. The static helpers are also imported by the second game's tests. setUp starts a
 * non-premium game before each test, and a test may start another one, which replaces the activity
 * and refinds its views. line() and solve() learn the hidden noun only through Hint, Answer and
 * key presses, never by reading the activity's fields.
 */
package obteria.germanb1wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivity1Test {
    /**
     * Tests of both games match places not yet guessed against runs of this character.
     */
    static final String BAR = "\u2015";

    /**
     * Reassigned by each call of start(boolean), so after a second start in a test these fields
     * point at the newest activity and its views.
     */
    private GameMainActivity1 game;
    private TextView article, noun, translation;
    private FlowLayout keyboard;

    // Starts a game as the launcher does, through the MAIN/LAUNCHER entry of the manifest
    static <T extends Activity> T start(Class<T> activity, boolean premium) {
        // The lookup below must find this very activity among those resolving the intent, or the
        // test fails before the activity is built.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), activity.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)
                .stream().filter(info -> info.activityInfo.name.equals(activity.getName())).findAny().orElse(null));
        // setup() drives the activity through creation to resume, so the returned activity already
        // shows its views and has read the is_premium extra.
        return Robolectric.buildActivity(activity, intent.putExtra("is_premium", premium)).setup().get();
    }

    static SoundPool pool(Activity game) throws Exception {
        // getClass() gives the concrete game class and getDeclaredField does not search
        // superclasses, so the field must be declared in that class itself.
        Field field = game.getClass().getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(game);
    }

    static ShadowSoundPool sounds(Activity game) throws Exception {
        // The shadow holds Robolectric's record of what this pool played; tests clear it before an
        // action and query it afterwards.
        return shadowOf(pool(game));
    }

    // A rotation recreates the screen: the old one's sounds are released, and the new one plays its own
    static void checkRecreateReleasesSounds(Class<? extends Activity> activity) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity).setup();
        SoundPool old = pool(controller.get());
        // The state field is reached by class name and read on the old pool after recreation to
        // show that its release ran.
        Field state = Class.forName("android.media.PlayerBase").getDeclaredField("mState");
        state.setAccessible(true);
        // recreate() destroys the current activity and builds a new one, so controller.get()
        // returns the new activity from here on.
        controller.recreate();
        assertEquals(0, state.getInt(old));  // PLAYER_STATE_RELEASED
        // A nonzero state shows the new activity holds a pool of its own; a kept old pool would
        // read as released and fail here.
        assertNotEquals(0, state.getInt(pool(controller.get())));
        assertTrue(sounds(controller.get()).wasResourcePlayed(R.raw.game_start));
    }

    static String raw(Activity game, int id) throws Exception {
        // Reads the whole raw resource as UTF-8 text so tests can search the level's list for the
        // shown entry; the stream closes as the block ends.
        try (InputStream in = game.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static void press(Activity game, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matches case-insensitively on a part of its text, so the assertion that exactly
        // one view matched catches labels that are missing or shared; the label also serves as the
        // failure message.
        game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        ShadowView.clickOn(found.get(0));
    }

    // Counts the ads shown; like the games' own listener, it loads the next ad after each
    static int[] countAds(InterstitialAd ad) {
        // A one-element array lets the anonymous listener raise a count the caller still reads.
        // The listener replaces the one the game set on this ad, so the reload here takes over its
        // job of keeping an ad ready for the next show.
        int[] shown = {0};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
                ad.loadAd(new AdRequest.Builder().build());
            }
        });
        return shown;
    }

    static void checkVolumeButton(Activity game, Runnable next, int startSound) throws Exception {
        // The check relies on the game starting unmuted: the first click must mute it and the
        // second unmute it.
        ImageButton volume = game.findViewById(R.id.volume_imageButton);
        ShadowView.clickOn(volume);
        assertEquals(R.drawable.volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        // Clearing here also makes the final wasResourcePlayed count only the second run of next,
        // since nothing plays between the two checks.
        sounds(game).clearPlayed();
        next.run();
        assertTrue(sounds(game).getResourcePlaybacks(startSound).isEmpty());

        ShadowView.clickOn(volume);
        assertEquals(R.drawable.volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
        next.run();
        assertTrue(sounds(game).wasResourcePlayed(startSound));
    }

    private void start(boolean premium) {
        game = start(GameMainActivity1.class, premium);
        article = game.findViewById(R.id.article_textView);
        noun = game.findViewById(R.id.noun_textView);
        translation = game.findViewById(R.id.translation_textView);
        keyboard = game.findViewById(R.id.flow_layout);
    }

    @Before
    public void setUp() {
        start(false);
    }

    /**
     * Every child is cast to Button, so any other kind of child fails the test.
     */
    private List<Button> keys() {
        List<Button> keys = new ArrayList<>();
        for (int i = 0; i < keyboard.getChildCount(); i++)
            keys.add((Button) keyboard.getChildAt(i));
        return keys;
    }

    // The current noun and its line in the level's list, learnt from Hint and Answer
    private String line() {
        press(game, "Hint");
        press(game, "Answer");
        // The article is lowercased and the parts are joined as in the list; for example, article
        // Der, noun Tisch and translation table give "der Tisch * table".
        return article.getText().toString().toLowerCase() + " " + noun.getText() + " * " + translation.getText();
    }

    // Presses keys as a player would: at each place the shown keys are tried until one is taken.
    // Each key not taken must change nothing but play the wrong sound. Returns how many were wrong.
    private int solve() throws Exception {
        // The bars are counted before any press; one bar stands for each letter, so this is the
        // answer's length.
        int wrong = 0, length = noun.length();
        for (int place = 0; place < length; place++) {
            for (Button key : keys()) {
                if (key.getVisibility() != View.VISIBLE)
                    continue;
                String before = noun.getText().toString();
                sounds(game).clearPlayed();
                ShadowView.clickOn(key);
                // A refused key stays visible, while a taken one is hidden. Each place therefore
                // costs one accepted press plus the refused ones tried before it in keyboard
                // order.
                if (key.getVisibility() == View.VISIBLE) {
                    wrong++;
                    assertEquals(before, noun.getText().toString());
                    assertTrue(sounds(game).wasResourcePlayed(R.raw.wrong));
                    continue;
                }
                String letter = noun.getText().toString().substring(place, place + 1);
                // Keys are lowercase but the finished noun starts with a capital, hence the
                // lowercasing of the shown letter.
                assertEquals(key.getText().toString(), letter.toLowerCase());
                // Only the places after this one are compared: they must still be untouched bars.
                assertEquals(before.substring(place + 1), noun.getText().toString().substring(place + 1));
                // For a five-letter noun, places 0 to 3 must play the correct sound and place 4
                // the victory sound.
                assertTrue(sounds(game).wasResourcePlayed(place + 1 < length ? R.raw.correct : R.raw.victory));
                break;
            }
        }
        return wrong;
    }

    @Test
    public void startsOnTheSavedLevelWithTheNounAsBarsAndItsLettersAsKeys() throws Exception {
        assertEquals(0, ((Spinner) game.findViewById(R.id.level_spinner)).getSelectedItemPosition());
        assertTrue(noun.getText().toString().matches("(" + BAR + ")+"));
        assertTrue(article.getText().toString().matches("Der|Die|Das"));
        assertEquals(Color.YELLOW, article.getCurrentTextColor());
        assertEquals(Color.YELLOW, noun.getCurrentTextColor());
        assertEquals(noun.length(), keys().size());
        for (Button key : keys())
            assertEquals(key.getText().toString().toLowerCase(), key.getText().toString());
        assertTrue(sounds(game).wasResourcePlayed(R.raw.game_start));
        // The drawn noun must come from the first level's list, matching spinner position 0.
        assertTrue(raw(game, R.raw.a1_noun).contains(line()));
    }

    @Test
    public void keysWrapIntoRowsWithinTheKeyboard() {
        // Draws nouns until one has at least five letters, so the layout check runs over at least
        // five keys.
        while (noun.length() < 5)
            press(game, "Next");
        List<Button> keys = keys();
        int rows = 1;
        for (int i = 0; i < keys.size(); i++) {
            Button key = keys.get(i);
            assertTrue(key.getWidth() > 0 && key.getRight() <= keyboard.getWidth() && key.getBottom() <= keyboard.getHeight());
            if (i > 0) {
                Button before = keys.get(i - 1);
                // The test assumes no padding and keys of equal height. Each key must sit 5 right
                // of the one before it, or, when it would cross the keyboard's right edge, start a
                // new row at the left edge 5 below the previous key's bottom.
                boolean fits = before.getRight() + 5 + key.getWidth() <= keyboard.getWidth();
                assertEquals(fits ? before.getTop() : before.getBottom() + 5, key.getTop());
                assertEquals(fits ? before.getRight() + 5 : 0, key.getLeft());
                rows += fits ? 0 : 1;
            }
        }
        assertTrue(rows > 1);
    }

    @Test
    public void lettersPressedInOrderBuildTheNoun() throws Exception {
        // Until a wrong key has been tried on the way as well
        while (solve() == 0)
            press(game, "Next");
        assertFalse(noun.getText().toString().contains(BAR));
        assertTrue(Character.isUpperCase(noun.getText().charAt(0)));
        assertEquals(Color.GREEN, article.getCurrentTextColor());
        assertEquals(Color.GREEN, noun.getCurrentTextColor());
    }

    @Test
    public void hintShowsTheTranslation() {
        assertEquals(View.INVISIBLE, translation.getVisibility());
        press(game, "Hint");
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertFalse(translation.getText().toString().isEmpty());
    }

    @Test
    public void answerShowsTheNounAndRemovesTheKeys() {
        press(game, "Answer");
        assertFalse(noun.getText().toString().contains(BAR));
        assertEquals(keys().size(), 0);
    }

    @Test
    public void nextDrawsANewNounAndShowsAnAdEveryFourthTime() {
        int[] ads = countAds(game.mInterstitialAd);
        for (int next = 1; next <= 8; next++) {
            press(game, "Answer");
            press(game, "Next");
            assertTrue(noun.getText().toString().matches("(" + BAR + ")+"));
            assertEquals(noun.length(), keys().size());
            // Integer division: after presses 1 to 3 no ad has been shown, after 4 to 7 one ad,
            // and after 8 two.
            assertEquals(next / 4, ads[0]);
        }
    }

    @Test
    public void premiumStartHasNoAd() {
        // Replaces the activity that setUp started.
        start(true);
        for (int next = 1; next <= 4; next++)
            press(game, "Next");
        // A premium start never creates the ad, even after four Nexts, where a free game shows
        // one.
        assertNull(game.mInterstitialAd);
    }

    @Test
    public void chosenLevelIsLoadedSavedAndRestoredAtTheNextStart() throws Exception {
        int[] ads = countAds(game.mInterstitialAd);
        for (int next = 1; next <= 3; next++)
            press(game, "Next");
        Spinner levels = game.findViewById(R.id.level_spinner);
        levels.setSelection(2);
        // Runs the selection callback that the spinner posts to the main looper, so the new level
        // takes effect before the checks.
        ShadowLooper.idleMainLooper();
        // The level change after three Nexts counts as the fourth draw, which shows an ad.
        assertEquals(1, ads[0]);
        assertTrue(noun.getText().toString().matches("(" + BAR + ")+"));
        assertTrue(raw(game, R.raw.b1_noun).contains(line()));

        // A fresh activity must come back on level 2 with a noun from that level's list, so the
        // choice outlives the activity.
        start(false);
        assertEquals(2, ((Spinner) game.findViewById(R.id.level_spinner)).getSelectedItemPosition());
        assertTrue(raw(game, R.raw.b1_noun).contains(line()));
    }

    @Test
    public void volumeButtonTogglesMute() throws Exception {
        checkVolumeButton(game, () -> press(game, "Next"), R.raw.game_start);
    }

    @Test
    public void rotationReleasesTheSounds() throws Exception {
        checkRecreateReleasesSounds(GameMainActivity1.class);
    }
}
