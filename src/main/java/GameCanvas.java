import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game screen for J2ME version: the player, two enemies and the sprites in flight
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public static Image spriteImage, effectImage;
    /**
     * Set when a shot hits the first enemy.
     */
    public static boolean hitFlag;
    public static boolean soundEnabled;
    /**
     * One cell per 16 by 16 pixels of the screen, indexed [row][column].
     */
    public int[][] grid;
    public Enemy enemy, otherEnemy;
    public int playerX, playerY;
    Vector sprites = new Vector();
    SoundManager soundManager;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    public GameCanvas() {
        try {
            // The images are static, so each new canvas reloads them for all. If loading fails
            // they keep their earlier value, which is null the first time.
            spriteImage = Image.createImage("/sprites.png");
            effectImage = Image.createImage("/effects.png");
        } catch (Exception e) {
            System.out.println("err in GameCanvas images>>" + e);
        }
        // Integer division drops partial cells: a 176 by 208 screen gives 13 rows of 11 columns.
        this.grid = new int[getHeight() / 16][getWidth() / 16];
        this.playerX = 10;
        // Must run before playerY is set, which reads enemy.y.
        newEnemies();
        // The player starts level with the first enemy.
        this.playerY = this.enemy.y;
        addCommand(this.exitCommand);
        setCommandListener(this);
        this.soundManager = new SoundManager(this);
    }

    /**
     * Places the two enemies at the right of the screen, at different heights.
     */
    private void newEnemies() {
        // Both are 30 by 50. On a 176 wide screen the first sits at x 136 and the other at x 106.
        this.enemy = new Enemy(getWidth() - 40, 20, 30, 50);
        this.otherEnemy = new Enemy(getWidth() - 70, getHeight() - 80, 30, 50);
    }

    /**
     * Draws the region of the image at srcX, srcY with its top left at x, y.
     */
    public static void drawRegion(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Whether the rectangle overlaps the screen.
     */
    public boolean isVisible(int x, int y, int width, int height) {
        // Edges are exclusive: a rectangle ending exactly at 0, or starting at the width or
        // height, is off screen.
        return x < getWidth() && y < getHeight() && x + width > 0 && y + height > 0;
    }

    /**
     * Whether the two rectangles overlap.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Sharing only an edge is no overlap: x1 0 and w1 10 against x2 10 gives false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Safe while paint walks the sprites: it walks by index, so a sprite added now is drawn in
     * the same pass.
     */
    public void addSprite(GameSprite sprite) {
        this.sprites.addElement(sprite);
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
        case UP:
            this.playerY -= 8;
            break;

        case DOWN:
            this.playerY += 8;
            break;

        case FIRE:
            addSprite(new GameSprite(this.playerX, this.playerY, 38, 29, 8, 0, false, 1, 0, 0, this));
            this.soundManager.playPunchSound();
            break;
        }
    }

    public void run() {
        this.soundManager.playMenuMusic();
        // The loop ends once gameCanvas points elsewhere, as exit sets it to null.
        while (KungFuCombat.gameCanvas == this) {
            if (this.enemy != null && this.enemy.hit) {
                // Nulled before knockedOut, which picks the sound from what is null. If both fall
                // in one tick, the first gets the die sound and the second the level up music.
                this.enemy = null;
                knockedOut();
            }
            if (this.otherEnemy != null && this.otherEnemy.hit) {
                this.otherEnemy = null;
                knockedOut();
            }
            if (this.enemy == null && this.otherEnemy == null) {
                // This happens only when both are out. The new objects start with hit false.
                newEnemies();
            }
            repaint();
            // Waits for paint to finish, so each tick of about 50 ms draws once.
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                System.out.println("err in GameCanvas run>>" + e);
            }
        }
    }

    /**
     * An enemy has just been knocked out: the round is cleared when the other is out too.
     */
    private void knockedOut() {
        if (this.enemy != null || this.otherEnemy != null) {
            this.soundManager.playEnemyDieSound();
        } else {
            this.soundManager.playLevelUpMusic();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x0000FF);
        g.fillRect(this.playerX, this.playerY, 20, 50);
        g.setColor(0xFF0000);
        drawEnemy(g, this.enemy);
        drawEnemy(g, this.otherEnemy);
        for (int i = 0; i < this.sprites.size(); i++) {
            GameSprite sprite = (GameSprite)this.sprites.elementAt(i);
            sprite.draw(g);
            if (sprite.finished) {
                // Stepping back keeps the sprite that moves into slot i from being skipped.
                this.sprites.removeElementAt(i--);
            }
        }
    }

    /**
     * The enemy is passed in, as the game loop may knock it out while it is drawn.
     */
    private void drawEnemy(Graphics g, Enemy e) {
        if (e != null) {
            g.fillRect(e.x, e.y, e.width, e.height);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.exitCommand) {
            KungFuCombat.instance.destroyApp(true);
        }
    }
}
