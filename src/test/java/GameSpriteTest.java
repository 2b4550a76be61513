/*
 * Drives GameSprite by hand: each test builds sprites on a fresh canvas, calls draw on an
 * off-screen image the canvas's size, then checks the sprite's finished flag, the canvas's grid
 * and enemies, and the effect sprites the draw adds. Together the tests cover an effect's frame
 * count, sprites that leave the screen, and which enemy a shot hits and where its hit effect
 * lands.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * GameSprite's rules, on a canvas of the running phone whose game loop is not started.
 */
public class GameSpriteTest {
    private GameCanvas canvas;
    private Image screen;
    private Graphics g;

    @Before
    public void setUp() {
        // Phone.start brings up the emulated phone that the canvas takes its size from. The canvas
        // made next is a second one, so even if its run were called, the loop would end at once,
        // because it runs only while KungFuCombat.gameCanvas == this.
        Phone.start();
        this.canvas = new GameCanvas();
        this.screen = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
        this.g = this.screen.getGraphics();
    }

    /** Clears the screen, draws the sprite once and tells whether it drew at its top left. */
    private boolean drawn(GameSprite sprite) {
        this.g.setColor(0xFFFFFF);
        this.g.fillRect(0, 0, this.screen.getWidth(), this.screen.getHeight());
        sprite.draw(this.g);
        int[] pixel = new int[1];
        this.screen.getRGB(pixel, 0, 1, sprite.x, sprite.y, 1, 1);
        // getRGB returns ARGB, so the alpha byte is masked off; any colour but white at the
        // sprite's top left pixel counts as drawn.
        return (pixel[0] & 0xFFFFFF) != 0xFFFFFF;
    }

    @Test
    public void effectDrawsFramesOneToSevenAndIsFinishedAtEight() {
        GameSprite effect = new GameSprite(20, 20, 0, 0, 0, 0, false, 16, 0, 0, this.canvas);
        for (int frame = 1; frame <= 7; frame++) {
            assertTrue("frame " + frame, drawn(effect));
            assertFalse(effect.finished);
        }
        // The eighth draw puts nothing on screen and sets finished, so paint would remove the
        // sprite in that same pass.
        assertFalse(drawn(effect));
        assertTrue(effect.finished);
    }

    @Test
    public void spriteThatLeavesTheScreenIsFinished() {
        GameSprite shot = new GameSprite(this.canvas.getWidth() - 1, 20, 38, 29, 8, 0, false, 1, 0, 0, this.canvas);
        shot.draw(this.g);
        assertTrue(shot.finished);
        // Types 8 to 10 give their mark back to the grid cell.
        this.canvas.grid[2][3] = 32;
        // The two arguments after type 9, 3 and 2, are the column and row of grid[2][3]. At x -50
        // a 10 pixel wide sprite ends at -40, wholly off screen.
        GameSprite marked = new GameSprite(-50, 20, 10, 10, 0, 0, false, 9, 3, 2, this.canvas);
        marked.draw(this.g);
        assertTrue(marked.finished);
        assertEquals(0, this.canvas.grid[2][3]);
        // Type 11 stays.
        GameSprite kept = new GameSprite(-50, 20, 10, 10, 0, 0, false, 11, 0, 0, this.canvas);
        kept.draw(this.g);
        assertFalse(kept.finished);
    }

    @Test
    public void shotHitsOnlyTheFirstEnemyItOverlaps() {
        this.canvas.enemy = new Enemy(50, 50, 30, 50);
        this.canvas.otherEnemy = new Enemy(60, 60, 30, 50);
        // The 38 by 29 shot at 40,60 spans x 40 to 78 and y 60 to 89, so it overlaps both enemies
        // (x 50 to 80 and x 60 to 90), yet only the first is marked hit.
        GameSprite shot = new GameSprite(40, 60, 38, 29, 0, 0, false, 1, 0, 0, this.canvas);
        shot.draw(this.g);
        assertTrue(this.canvas.enemy.hit);
        assertFalse(this.canvas.otherEnemy.hit);
        assertTrue(shot.finished);
        GameSprite effect = KungFuCombatTest.sprite(this.canvas.sprites, 18);
        assertEquals(40, effect.x);
        assertEquals(60, effect.y);
    }

    @Test
    public void otherEnemysEffectIsShiftedByMinusFifteen() {
        this.canvas.enemy = null;
        this.canvas.otherEnemy = new Enemy(60, 60, 30, 50);
        GameSprite shot = new GameSprite(40, 70, 38, 29, 0, 0, false, 1, 0, 0, this.canvas);
        shot.draw(this.g);
        assertTrue(this.canvas.otherEnemy.hit);
        GameSprite effect = KungFuCombatTest.sprite(this.canvas.sprites, 18);
        // 40 - 15 and 70 - 15: the effect is the shot's position moved 15 left and 15 up, whereas
        // for the first enemy it sits at the shot's own position.
        assertEquals(25, effect.x);
        assertEquals(55, effect.y);
    }
}
