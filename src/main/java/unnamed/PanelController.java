package unnamed;

/**
 * A panel that can be opened, closed and refreshed; listeners hear about changes.
 */
public interface PanelController {

	public interface PanelListener {
		void onPanelChanged();
	}

	// Accessors
	public void open();
	public void close();
	public void refresh();

	public AuthorizedSession getSession();

	// Listeners
	public void addListener(PanelListener listener);
	
}
