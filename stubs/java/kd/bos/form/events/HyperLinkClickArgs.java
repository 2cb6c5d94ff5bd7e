// Stand-in for the host platform's event of a click on a list row's link.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    /** The list opens nothing on a link click of its own here, so there is nothing to cancel. */
    public void setCancel(boolean cancel) {
    }
}
