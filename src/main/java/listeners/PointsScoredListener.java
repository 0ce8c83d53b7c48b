package listeners;

/**
 * Receives each scoring event with the points scored, the comment, the total points, the combo and
 * the streak.
 */
public interface PointsScoredListener {
    
    void pointScored(int newPointsScored, String comment, int totalPoints, int currentCombo, int currentStreak);
}
