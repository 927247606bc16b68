/**
 * Draws a loading spinner centred at half of GameConfig.currentStage and GameConfig.score: a filled
 * disc with a ring, two opposite 60° sectors and a small centre dot. Each logStatus call advances
 * the sectors by 10°, so they make a full turn every 36 calls.
 */
final class InputAdapter extends LoadingThread
{
	private int angle;

	public InputAdapter(final GameScreen _mfMain)
	{
		super();
	}

	public final void logStatus()
	{
		GameConfig.graphics.setColor(0xFF333333);
		GameConfig.graphics.fillArc((GameConfig.currentStage >> 1) - 15,
				(GameConfig.score >> 1) - 15, 30, 30, 0, 360);

		GameConfig.graphics.setColor(0x00FFD30B);
		GameConfig.graphics.drawArc((GameConfig.currentStage >> 1) - 15,
				(GameConfig.score >> 1) - 15, 30, 30, 0, 360);

		GameConfig.graphics.fillArc((GameConfig.currentStage >> 1) - 13,
				(GameConfig.score >> 1) - 13, 26, 26, angle, 60);
		GameConfig.graphics.fillArc((GameConfig.currentStage >> 1) - 13,
				(GameConfig.score >> 1) - 13, 26, 26, angle + 180, 60);

		GameConfig.graphics.fillArc((GameConfig.currentStage >> 1) - 3,
				(GameConfig.score >> 1) - 3, 6, 6, 0, 360);

		angle += 10;
	}
}
