/*
 * Animates and draws one on-screen object each time draw is called. A type code picks its
 * behaviour: types 0 and 1 move by their velocity and draw a fixed part of the sprite sheet, while
 * types 16 to 19 step through an eight-cell strip of the effect sheet and then mark themselves
 * finished. After drawing, an object that has left the visible area is marked finished. Type 1 and
 * 13 objects are then tested against the canvas's two enemy slots, hit at most one of them and
 * spawn a type 18 effect there. The finished flag is the only signal of completion this class
 * raises.
 */
import javax.microedition.lcdui.Graphics;

public final class GameSprite {
    /**
     * The owning canvas, used for the visibility test, the grid adjustment and to add the effect
     * sprites spawned on a hit.
     */
    private GameCanvas canvas;
    public int x, y, width, height;
    /**
     * Velocity added on each draw. The constructor casts it to byte, so values outside -128..127
     * wrap; for example, 200 becomes -56.
     */
    public byte dx, dy;
    /**
     * Behaviour code checked by draw and checkCollision. It is stored as a byte, so the
     * constructor truncates the int argument the same way.
     */
    public byte type;
    /**
     * Set when the object is done: its effect strip has ended, it has left the visible area, or it
     * has hit an enemy.
     */
    public boolean finished;
    /**
     * Grid cell indices, used only by types 8 to 10 when they leave the visible area.
     */
    public int column, row;
    /**
     * Animation counter for types 16 to 19. It is incremented before the switch, so the first draw
     * shows cell 1 and the eighth shows cell 7.
     */
    private byte frame = 0;

    /**
     * Every field is passed in explicitly. The effect sprites created in checkCollision pass zero
     * size and zero velocity, so only their position matters.
     */
    public GameSprite(int x, int y, int width, int height, int dx, int dy, boolean finished, int type, int column, int row, GameCanvas canvas) {
        this.canvas = canvas;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.dx = (byte)dx;
        this.dy = (byte)dy;
        this.finished = finished;
        this.column = column;
        this.row = row;
        this.type = (byte)type;
    }

    /**
     * Draw this sprite
     */
    public final void draw(Graphics g) {
        // Any exception while drawing is logged and swallowed, so the visibility and collision
        // steps below still run for this object.
        try {
            switch (this.type) {
            case 0:
                // Position advances before drawing, so the image appears at the new location.
                // Types 16 to 19 never move.
                this.x += this.dx;
                this.y += this.dy;
                g.setColor(0xADADAD);
                GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.spriteImage, 0, 26, 37, 29);
                break;
                
            case 1:
                this.x += this.dx;
                this.y += this.dy;
                GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.spriteImage, 0, 0, 38, 29);
                break;
                
            case 16:
                // Each frame value picks a 92x65 cell whose horizontal offset is frame times 92,
                // and the type fixes the vertical offset (16: 0, 17: 65, 18: 130, 19: 195). For
                // example, frame 3 uses offset 276.
                this.frame++;
                switch(this.frame) {
                case 0:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 0, 0, 92, 65);
                    break;
                    
                case 1:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 92, 0, 92, 65);
                    break;
                    
                case 2:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 184, 0, 92, 65);
                    break;
                    
                case 3:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 276, 0, 92, 65);
                    break;
                    
                case 4:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 368, 0, 92, 65);
                    break;
                    
                case 5:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 460, 0, 92, 65);
                    break;
                    
                case 6:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 552, 0, 92, 65);
                    break;
                    
                case 7:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 644, 0, 92, 65);
                    break;
                    
                case 8:
                    // On the ninth call the strip is over: nothing is drawn and the object is
                    // marked finished.
                    this.finished = true;
                    break;
                }
                break;
                
            case 17:
                // Same eight-cell strip as type 16, one 65-pixel row lower.
                this.frame++;
                switch(this.frame) {
                case 0:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 0, 65, 92, 65);
                    break;
                    
                case 1:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 92, 65, 92, 65);
                    break;
                    
                case 2:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 184, 65, 92, 65);
                    break;
                    
                case 3:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 276, 65, 92, 65);
                    break;
                    
                case 4:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 368, 65, 92, 65);
                    break;
                    
                case 5:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 460, 65, 92, 65);
                    break;
                    
                case 6:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 552, 65, 92, 65);
                    break;
                    
                case 7:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 644, 65, 92, 65);
                    break;
                    
                case 8:
                    this.finished = true;
                    break;
                }
                break;
                
            case 18:
                // Same strip at vertical offset 130. This is the type that checkCollision spawns
                // on each hit.
                this.frame++;
                switch(this.frame) {
                case 0:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 0, 130, 92, 65);
                    break;
                    
                case 1:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 92, 130, 92, 65);
                    break;
                    
                case 2:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 184, 130, 92, 65);
                    break;
                    
                case 3:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 276, 130, 92, 65);
                    break;
                    
                case 4:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 368, 130, 92, 65);
                    break;
                    
                case 5:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 460, 130, 92, 65);
                    break;
                    
                case 6:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 552, 130, 92, 65);
                    break;
                    
                case 7:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 644, 130, 92, 65);
                    break;
                    
                case 8:
                    this.finished = true;
                    break;
                }
                break;
                
            case 19:
                // Same strip at vertical offset 195, the last row used.
                this.frame++;
                switch(this.frame) {
                case 0:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 0, 195, 92, 65);
                    break;
                    
                case 1:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 92, 195, 92, 65);
                    break;
                    
                case 2:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 184, 195, 92, 65);
                    break;
                    
                case 3:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 276, 195, 92, 65);
                    break;
                    
                case 4:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 368, 195, 92, 65);
                    break;
                    
                case 5:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 460, 195, 92, 65);
                    break;
                    
                case 6:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 552, 195, 92, 65);
                    break;
                    
                case 7:
                    GameCanvas.drawRegion(g, this.x, this.y, GameCanvas.effectImage, 644, 195, 92, 65);
                    break;
                    
                case 8:
                    this.finished = true;
                    break;
                }
                break;
            }
        } catch (Exception e) {
            System.out.println(this.frame + "err in GameSprite draw " + this.type + " type>>" + e);
        }
        
        // Type 11 is exempt from this cull. Every other type is marked finished once isVisible
        // rejects its box, including effect sprites whose stored size is zero.
        if (!this.canvas.isVisible(this.x, this.y, this.width, this.height) && this.type != 11) {
            this.finished = true;
            // Types 8 to 10 subtract 32 from their grid cell when culled. This happens outside the
            // try, so row and column must be valid indices for these types or the exception leaves
            // draw.
            if (this.type == 8 || this.type == 9 || this.type == 10) {
                this.canvas.grid[this.row][this.column] -= 32;
            }
        }
        // Collision is tested after the cull, so an object marked finished in this call can still
        // register a hit.
        checkCollision();
    }

    /**
     * Only types 1 and 13 are tested, first against enemy and then against otherEnemy. Because of
     * the else, one call hits at most one enemy, and enemy takes priority when both overlap.
     */
    private void checkCollision() {
        try {
            switch (this.type) {
            case 1:
            case 13:
                if ((this.canvas.enemy != null) && 
                    (GameCanvas.intersects(this.x, this.y, this.width, this.height, this.canvas.enemy.x, this.canvas.enemy.y, this.canvas.enemy.width, this.canvas.enemy.height))) {
                    this.canvas.enemy.hit = true;
                    // Only a hit on the main enemy sets the shared hitFlag; the otherEnemy branch
                    // leaves it unchanged.
                    GameCanvas.hitFlag = true;
                    // This effect is placed at the object's own position, while the otherEnemy
                    // branch shifts it 15 pixels up and to the left.
                    this.canvas.addSprite(new GameSprite(this.x, this.y, 0, 0, 0, 0, false, 18, 0, 0, this.canvas));
                    this.finished = true;
                } else if ((this.canvas.otherEnemy != null) && 
                          (GameCanvas.intersects(this.x, this.y, this.width, this.height, this.canvas.otherEnemy.x, this.canvas.otherEnemy.y, this.canvas.otherEnemy.width, this.canvas.otherEnemy.height))) {
                    this.canvas.otherEnemy.hit = true;
                    this.canvas.addSprite(new GameSprite(this.x - 15, this.y - 15, 0, 0, 0, 0, false, 18, 0, 0, this.canvas));
                    this.finished = true;
                }
                break;
            }
        } catch (Exception e) {
            System.out.println("err in GameSprite type " + this.type + " checkCollision>>" + e);
        }
    }
}
