/**
 * Difficulty selection screen whose chosen entry follows Game.difficultyValue: 40, 70 and 100 give
 * 1, 2 and 3, and any other value gives 0.
 */
public final class DifficultyIndicator
  extends SelectionScreen
{
  public DifficultyIndicator(Action title)
  {
    super(title, 7, new int[] { 26, 8, 9, 10 });
  }
  
  protected final int getDifficultyLevel() {
    switch (Game.difficultyValue) {
    case 40: 
      return 1;
    case 70: 
      return 2;
    case 100: 
      return 3;
    }
    return 0;
  }
}
