import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Start, fight and exit, in the order a player meets them (the numbers keep it, as exit ends the
 * MIDlet), through the MIDlet as MicroEmulator runs it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KungFuCombatTest {
    @Test
    public void test1Start() throws Exception {
        // All three tests share this one MIDlet and canvas, which is why their order matters.
        GameCanvas canvas = Phone.start();
        Phone.waitFor(() -> Phone.display().getCurrent() == canvas);
        // The loop's thread starts the menu music, which is still playing after its length.
        Player menu = canvas.soundManager.players[0];
        Phone.waitFor(() -> menu.getState() == Player.STARTED);
        // getDuration is in microseconds. Dividing by 1000 gives milliseconds, and 200 more is a
        // margin.
        Thread.sleep(menu.getDuration() / 1000 + 200);
        assertEquals(Player.STARTED, menu.getState());
        // A resume runs startApp again and keeps the canvas.
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, KungFuCombat.gameCanvas);
        assertSame(canvas, Phone.display().getCurrent());
    }

    @Test
    public void test2Fight() {
        GameCanvas canvas = Phone.start();
        Player[] players = canvas.soundManager.players;
        Enemy first = canvas.enemy, other = canvas.otherEnemy;
        // Level with the first enemy, so the shot runs into it.
        canvas.playerY = first.y;
        waitForSilence();
        Phone.display().keyPressed(canvas.getKeyCode(Canvas.FIRE));
        // players[3] is the punch clip.
        Phone.waitFor(() -> players[3].getState() == Player.STARTED);
        Phone.waitFor(() -> sprite(canvas.sprites, 1) != null);
        GameSprite shot = sprite(canvas.sprites, 1);
        int startX = shot.x;
        Phone.waitFor(() -> shot.x > startX);
        Phone.waitFor(() -> first.hit);
        Phone.waitFor(() -> sprite(canvas.sprites, 18) != null);
        Phone.waitFor(() -> canvas.enemy == null);
        assertSame(other, canvas.otherEnemy);
        // players[2] is the enemy die clip, chosen because the other enemy still stands.
        Phone.waitFor(() -> players[2].getState() == Player.STARTED);
        // The player walks down to the other enemy and knocks it out too.
        while (canvas.playerY < other.y) {
            int y = canvas.playerY;
            Phone.display().keyPressed(canvas.getKeyCode(Canvas.DOWN));
            Phone.waitFor(() -> canvas.playerY > y);
        }
        waitForSilence();
        Phone.display().keyPressed(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> other.hit);
        // Both are set and neither is the old one, so newEnemies has run.
        Phone.waitFor(() -> canvas.enemy != null && canvas.otherEnemy != null && canvas.otherEnemy != other);
        // players[1] is the level up music, played when the round is cleared.
        Phone.waitFor(() -> players[1].getState() == Player.STARTED);
    }

    /** A clip asked for while the last one's length runs is dropped. */
    private static void waitForSilence() {
        Phone.waitFor(() -> System.currentTimeMillis() > SoundManager.startTime + SoundManager.soundDuration);
    }

    @Test
    public void test3Exit() throws Exception {
        GameCanvas canvas = Phone.start();
        Vector commands = Phone.display().getCurrentUI().getCommandsUI();
        Command exit = ((CommandUI)commands.elementAt(0)).getCommand();
        assertEquals("Exit", exit.getLabel());
        Phone.display().commandAction(exit, canvas);
        assertNull(KungFuCombat.gameCanvas);
        // The loop has ended: a hit enemy stays.
        Thread.sleep(200);
        Enemy enemy = canvas.enemy;
        enemy.hit = true;
        // Four ticks of 50 ms: a running loop would have nulled the hit enemy.
        Thread.sleep(200);
        assertSame(enemy, canvas.enemy);
    }

    /**
     * The first sprite of that type, or null if there is none.
     */
    static GameSprite sprite(Vector sprites, int type) {
        for (int i = 0; i < sprites.size(); i++) {
            GameSprite sprite = (GameSprite)sprites.elementAt(i);
            if (sprite.type == type) {
                return sprite;
            }
        }
        return null;
    }
}
