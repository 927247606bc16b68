/*
 * Shows a ChoiceItem's title and labels in an implicit List and turns commands into navigation:
 * Back goes to model.resolve(), and a selection goes to the matching child. Any non-null result is
 * passed to owner.showState, while a null result leaves the screen unchanged. showItems must run
 * before any command arrives, because commandAction reads the model it sets.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MenuList extends List implements CommandListener {
	private ScreenManager3 owner;
	private ChoiceItem model;
	private Command backCommand;

	public MenuList(ScreenManager3 screenNavigator) {
		// Choice type 3 is List.IMPLICIT, so a selection fires SELECT_COMMAND.
		super("", 3);
		owner = screenNavigator;
		setCommandListener(this);
	}

	public final void showItems(ChoiceItem node) {
		model = node;
		setTitle(node.getTitle());
		
		deleteAll();
		
		String[] labels = node.getLabels();
		for (int i = 0; i < labels.length; i++) {
			append(labels[i], null);
		}

		// recreate the back command when the localized label has changed
		if (backCommand == null || !backCommand.getLabel().equals(StringBundle.getInstance().getString(18))) {
			if (backCommand != null) {
				removeCommand(backCommand);
			}
			
			// Command type 2 is Command.BACK, with priority 1.
			backCommand = new Command(StringBundle.getInstance().getString(18), 2, 1);
			addCommand(backCommand);
		}
	}

	public final void commandAction(Command cmd, Displayable target) {
		MenuItem nextState = null;

		if (cmd == backCommand) {
			nextState = model.resolve();
		} else if (cmd == SELECT_COMMAND) {
			int selectedIndex = getSelectedIndex();

			// getSelectedIndex returns -1 when the list is empty, so nothing is selected then.
			if (selectedIndex >= 0) {
					nextState = model.getChild(selectedIndex);
			}
		}

		if (nextState != null) {
			owner.showState(nextState);
		}
	}
}
