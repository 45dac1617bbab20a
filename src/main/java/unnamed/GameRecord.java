/*
 * Plain mutable holder of per-object game values such as speed, size, flags, energy, lives, timer,
 * ammo, bonus, rank and combo, kept in public fields with no logic of its own.
 */
package unnamed;

public class GameRecord extends BaseRecord
{

    public int speedX;
    public int speedY;
    public int id;
    public int width;
    public int height;
    public int depth;
    public int frameCount;
    public boolean isVisible;
    public boolean isFlagged;
    public boolean isActive;
    public int energy;
    public int lives;
    public int timer;
    public int ammo;
    public boolean isPaused;
    public int bonus;
    public int rank;
    public int combo;

    public GameRecord()
    {
    }
}
