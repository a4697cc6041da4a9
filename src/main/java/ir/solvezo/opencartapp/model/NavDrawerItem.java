package ir.solvezo.opencartapp.model;

/**
 * One row of the navigation drawer: a title, an icon (0 for none) and an optional counter.
 */
public class NavDrawerItem {

    private String title = "";
    private int icon = 0;
    /**
     * There are no setters, so the counter stays "0" and hidden for every item.
     */
    private String count = "0";
    private boolean isCounterVisible = false;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
