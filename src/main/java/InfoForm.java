/*
 * Shows a NamedNode's title and label on a form with a single text item. scheduleAutoClose queues
 * a PollTask on the form's own Timer to run 2000 ms later. postRefresh hands a TaskRunner to the
 * display's callSerially so it runs on the UI event thread. navigateToNext shows the current
 * node's resolved parent, so setContent must have been called first.
 */
import java.util.Timer;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

final class InfoForm extends Form
{
	private ScreenManager3 navigator;

	private StringItem messageItem;

	private NamedNode currentScreen;

	private Timer timer;

	public InfoForm(final ScreenManager3 _dm)
	{
		super("");
		this.navigator = _dm;

		this.messageItem = new StringItem(null, null);
		this.messageItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_2);

		this.append(this.messageItem);

		this.timer = new Timer();
	}

	public final void setContent(final NamedNode _nl)
	{
		this.currentScreen = _nl;
		this.setTitle(_nl.getTitle());
		this.messageItem.setText(_nl.getMessage());
	}

	public final void scheduleAutoClose()
	{
		final PollTask tt = new PollTask(this);
		this.timer.schedule(tt, 2000);
	}

	static void postRefresh(final InfoForm _scr)
	{
		final InfoForm nf = _scr;
		nf.navigator.getDisplay().callSerially(new TaskRunner(_scr));
	}

	static void navigateToNext(final InfoForm f)
	{
		final InfoForm mf = f;
		final MenuItem nl = mf.currentScreen.resolveParent();
		mf.navigator.showState(nl);
	}
}
