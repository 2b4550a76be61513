/**
 * An opponent on the game screen; hit is set by a shot and read by the game loop.
 */
public class Enemy {
    /**
     * Pixels, with x, y the top left corner, as drawEnemy fills them.
     */
    public int x, y, width, height;
    public boolean hit;

    public Enemy(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
