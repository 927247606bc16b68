/**
 * A page item that takes over the page's navigation while it is the current item: the up and down
 * keys go to its selectNext and selectPrevious instead of moving between items.
 */
public abstract class Controller extends Control {

    public Controller(Action owner) {
        super(owner);
    }

    public abstract void selectNext();

    public abstract void selectPrevious();
}
