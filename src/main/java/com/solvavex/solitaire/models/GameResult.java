package com.solvavex.solitaire.models;

/**
 * Score of one board at the end of a game: base points, first and win bonus and their total.
 */
public class GameResult {
    private Player player;
    /**
     * Stored as set: changing points or a bonus doesn't update the total, so callers keep them in
     * step, e.g. 100 + 20 + 50 = 170.
     */
    private int totalPoints;
    private int points;
    private int firstBonus;
    private int winBonus;

    public GameResult(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getFirstBonus() {
        return firstBonus;
    }

    public void setFirstBonus(int firstBonus) {
        this.firstBonus = firstBonus;
    }

    public int getWinBonus() {
        return winBonus;
    }

    public void setWinBonus(int winBonus) {
        this.winBonus = winBonus;
    }
}
