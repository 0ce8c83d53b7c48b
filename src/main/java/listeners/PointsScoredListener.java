package listeners;

/**
 * Receives each scoring event with the player's id and name, the points and the totals.
 */
public interface PointsScoredListener {
    
    void pointScored(int playerId, String playerName, int pointsEarned, int totalPoints, int currentStreak);
}
