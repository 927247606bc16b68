/**
 * Captures a form and a string so that, when run, the form's status item is set to that text.
 */
final class SetTextTask
  implements Runnable
{
  private final String text;
  private final MenuForm target;
  
  SetTextTask(MenuForm form, String text)
  {
    target = form;
    this.text = text;
  }
  
  public final void run()
  {
    MenuForm.statusItemOf(target).setText(text);
  }
}
