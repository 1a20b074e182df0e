/*
 * Drives the letter-guessing game under Robolectric, starting it through the noun game's launcher
 * helper and reusing its helpers for pressing, sounds, raw lists and ads. The hidden word is read
 * straight from the activity's private currentWord field by reflection. The keys sit in a keyboard
 * built from rows of LinearLayouts. Each test checks the bars, the word's colour, the picture that
 * advances with each miss, which keys remain enabled, and the sounds and ad counts after wins,
 * losses, Answer and Next.
 */
package obteria.germanb1wordgame;

import static obteria.germanb1wordgame.GameMainActivity1Test.BAR;
import static obteria.germanb1wordgame.GameMainActivity1Test.countAds;
import static obteria.germanb1wordgame.GameMainActivity1Test.press;
import static obteria.germanb1wordgame.GameMainActivity1Test.raw;
import static obteria.germanb1wordgame.GameMainActivity1Test.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivity2Test {
    private GameMainActivity2 game;
    private TextView word;
    private ImageView image;
    private LinearLayout keyboard;

    @Before
    public void setUp() {
        game = GameMainActivity1Test.start(GameMainActivity2.class, false);
        word = game.findViewById(R.id.word_textView);
        image = game.findViewById(R.id.makeup_imageView);
        keyboard = game.findViewById(R.id.keyboard_layout);
    }

    private String currentWord() throws Exception {
        // Reading the private field by reflection gives the answer without spending any presses,
        // unlike the noun game's tests.
        Field field = GameMainActivity2.class.getDeclaredField("currentWord");
        field.setAccessible(true);
        return (String) field.get(game);
    }

    private List<Button> keys() {
        List<Button> keys = new ArrayList<>();
        // The keyboard is a LinearLayout of row LinearLayouts, each holding only Buttons.
        for (int row = 0; row < keyboard.getChildCount(); row++)
            for (int i = 0; i < ((LinearLayout) keyboard.getChildAt(row)).getChildCount(); i++)
                keys.add((Button) ((LinearLayout) keyboard.getChildAt(row)).getChildAt(i));
        return keys;
    }

    private Button key(char letter) {
        // get() throws when no key shows the letter, so every letter of a drawn word must be on
        // the keyboard.
        return keys().stream().filter(key -> key.getText().toString().equals(String.valueOf(letter))).findAny().get();
    }

    private int shownImage() {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    // A fresh round: the word as bars, the first image, every key usable
    private void checkNewRound() throws Exception {
        assertEquals(BAR.repeat(currentWord().length()), word.getText().toString());
        assertEquals(Color.YELLOW, word.getCurrentTextColor());
        assertEquals(R.drawable.guess_word0, shownImage());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The keyboard must hold exactly 30 keys, and a new round must re-enable all of them.
        assertEquals(30, keys().size());
        for (Button key : keys())
            assertTrue(key.isEnabled());
    }

    @Test
    public void startsWithAWordOfTheListAsBars() throws Exception {
        checkNewRound();
        // Prepending a newline lets a word on the list's first line match too, and the newlines
        // around the word require it to be a whole line.
        assertTrue(("\n" + raw(game, R.raw.vocabulary_de)).contains("\n" + currentWord() + "\n"));
        assertTrue(sounds(game).wasResourcePlayed(R.raw.game_start));
    }

    @Test
    public void guessedLettersShowAtEveryPlaceUntilTheWordIsWon() throws Exception {
        // Until the word holds a letter twice, as most do
        while (currentWord().toLowerCase().chars().distinct().count() == currentWord().length())
            press(game, "Next");
        String answer = currentWord(), lower = answer.toLowerCase();
        // Letters are pressed in word order, and a letter whose key is already disabled is
        // skipped, so a repeated letter is pressed once and must fill every place it occupies.
        for (char letter : lower.toCharArray()) {
            if (!key(letter).isEnabled())
                continue;
            String before = word.getText().toString();
            sounds(game).clearPlayed();
            ShadowView.clickOn(key(letter));
            assertFalse(key(letter).isEnabled());
            for (int place = 0; place < answer.length(); place++)
                assertEquals(lower.charAt(place) == letter ? answer.charAt(place) : before.charAt(place), word.getText().charAt(place));
            boolean won = !word.getText().toString().contains(BAR);
            assertTrue(sounds(game).wasResourcePlayed(won ? R.raw.victory : R.raw.correct));
        }
        assertEquals(answer, word.getText().toString());
        assertEquals(Color.GREEN, word.getCurrentTextColor());
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        // The picture stays on the first image, because no key was missed.
        assertEquals(R.drawable.guess_word0, shownImage());
    }

    @Test
    public void tenthMissRevealsTheWordAndEndsTheRound() throws Exception {
        String lower = currentWord().toLowerCase();
        int misses = 0;
        for (Button key : keys()) {
            // Only keys whose letter is not in the word are pressed, and pressing stops at ten
            // misses because the keyboard is hidden from then on.
            if (lower.contains(key.getText()) || misses == 10)
                continue;
            sounds(game).clearPlayed();
            ShadowView.clickOn(key);
            misses++;
            assertFalse(key.isEnabled());
            // After n misses the shown picture must be the drawable named guess_word followed by
            // n.
            assertEquals(game.getResources().getIdentifier("guess_word" + misses, "drawable", game.getPackageName()), shownImage());
            assertEquals(misses == 10, keyboard.getVisibility() == View.INVISIBLE);
            assertTrue(sounds(game).wasResourcePlayed(misses < 10 ? R.raw.wrong : R.raw.game_over));
        }
        // Losing reveals the whole word.
        assertEquals(currentWord(), word.getText().toString());
    }

    @Test
    public void answerShowsTheWordAndHidesTheKeyboard() throws Exception {
        press(game, "Answer");
        assertEquals(currentWord(), word.getText().toString());
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
    }

    @Test
    public void nextStartsANewRoundAndShowsAnAdEveryThirdTime() throws Exception {
        int[] ads = countAds(game.mInterstitialAd);
        for (int next = 1; next <= 6; next++) {
            ShadowView.clickOn(key(currentWord().toLowerCase().charAt(0)));
            // After the word's first letter, the first key still enabled is pressed, right or
            // wrong, so checkNewRound proves that Next resets the keys, the picture and the bars.
            ShadowView.clickOn(keys().stream().filter(key -> key.isEnabled()).findFirst().get());
            press(game, "Answer");
            press(game, "Next");
            checkNewRound();
            // Ads are expected after the third and the sixth Next.
            assertEquals(next / 3, ads[0]);
        }
    }

    @Test
    public void volumeButtonTogglesMute() throws Exception {
        GameMainActivity1Test.checkVolumeButton(game, () -> press(game, "Next"), R.raw.game_start);
    }

    @Test
    public void rotationReleasesTheSounds() throws Exception {
        GameMainActivity1Test.checkRecreateReleasesSounds(GameMainActivity2.class);
    }
}
