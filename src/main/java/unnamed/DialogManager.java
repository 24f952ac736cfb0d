/*
 * Queues dialogs per Context in priority order and shows the head of the queue that belongs to the
 * activity ActivityProvider reports as current. enqueue and activity changes run showQueuedHead,
 * which drops the queues of finishing activities and hands the head to displayOnScreen; that posts
 * QueuedDialog.show to the UI thread, where the shown dialog becomes currentDialog and replaces
 * the one on screen. A dismissed current dialog leaves its queue through its DismissListener,
 * which then shows the next head. currentDialog and dismissTarget are shared state guarded by the
 * singleton's monitor, which QueuedDialog also locks.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;

public class DialogManager implements ActivityProvider.ActivityListener {
  public static int PRIORITY_LOWEST = 0;
  public static int PRIORITY_DEFAULT = 50;
  public static int PRIORITY_HIGHEST = 100;

  private static DialogManager instance;
  private ActivityProvider activityTracker = ActivityProvider.getInstance();
  /**
   * One queue per Context; entries stay queued while shown and leave only through dismiss, the
   * current dialog's DismissListener, or a failed inline show.
   */
  private HashMap<Context, PriorityQueue<QueuedDialog>> queuesByContext = new HashMap<Context, PriorityQueue<QueuedDialog>>();
  private QueuedDialog currentDialog = null;
  /**
   * Dialog last passed to dismiss; show() checks it so that a dialog dismissed before its posted
   * show ran is closed at once.
   */
  private Dialog dismissTarget = null;

  private DialogManager() {
    activityTracker.addListener(this);
  }

  public synchronized static DialogManager getInstance() {
    if (instance == null) {
      instance = new DialogManager();
    }
    return instance;

  }

  private QueuedDialog getCurrentDialog() {
    return currentDialog;
  }

  private void dismissCurrent() {
    currentDialog.dismissDialog();
  }

  private void setCurrentDialog(QueuedDialog g2MDialog) {
    currentDialog = g2MDialog;
  }

  private Dialog getDismissTarget() {
    return dismissTarget;
  }

  private void setDismissTarget(Dialog dialog) {
    dismissTarget = dialog;
  }

  private void removeFromQueue(Context context, QueuedDialog g2MDialog) {
    PriorityQueue<QueuedDialog> dialogQueue = queuesByContext.get(context);
    if (dialogQueue != null) {
      dialogQueue.remove(g2MDialog);
    }
  }

  private void showNextDialog() {
    showQueuedHead();
  }

  public synchronized void showDialog(final AlertDialog.Builder dialog, final Activity activity) {
    showDialogWithPriority(dialog, PRIORITY_DEFAULT, activity);
  }

  /**
   * Builder.create runs on the UI thread together with the enqueue, so the dialog may not be
   * queued yet when this method returns.
   */
  public synchronized void showDialogWithPriority(final AlertDialog.Builder dialog, final int priority, final Activity activity) {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        enqueue(dialog.create(), priority, activity);
      }
    };
    activity.runOnUiThread(r);
  }

  public synchronized void enqueue(final Dialog dialog, int priority, Context context) {
    PriorityQueue<QueuedDialog> dialogQueue = queuesByContext.get(context);
    if (dialogQueue == null) {
      // 10 is only the starting capacity; PriorityComparator puts the highest priority at the
      // head.
      dialogQueue = new PriorityQueue<QueuedDialog>(10, new PriorityComparator());
      queuesByContext.put(context, dialogQueue);
    }

    dialogQueue.add(new QueuedDialog(dialog, priority, context));
    // A new entry with higher priority becomes the head and so replaces the dialog on screen.
    showQueuedHead();
  }

  public synchronized void enqueueDefault(Dialog dialog, Context context) {
    enqueue(dialog, PRIORITY_DEFAULT, context);
  }

  // Show the new queue head as active dialog.
  private synchronized void showQueuedHead() {
    // The queues of finishing activities go, except the one whose dialog is current: it goes
    // when that dialog is dismissed.
    Iterator<Context> contexts = queuesByContext.keySet().iterator();
    while (contexts.hasNext()) {
      Context c = contexts.next();
      if (c instanceof Activity && ((Activity) c).isFinishing()
          && (currentDialog == null || currentDialog.context != c)) {
        contexts.remove();
      }
    }
    // Only the tracked activity's queue is shown; other queues wait until onActivityChanged makes
    // their activity current.
    Activity act = activityTracker.getActivity();
    PriorityQueue<QueuedDialog> dialogQueue = queuesByContext.get(act);
    if (dialogQueue != null && !dialogQueue.isEmpty()) {
      QueuedDialog head = dialogQueue.peek();
      // QueuedDialog has no equals, so this is an identity test; a head that is already showing is
      // not shown twice.
      if (currentDialog == null || !currentDialog.equals(head)) {
        displayOnScreen(head);
      }
    }
  }

  private void displayOnScreen(final QueuedDialog g2MDialog) {
    final FragmentActivity _activity = activityTracker.getActivity();
    if (_activity == null) {
      return;
    }
    final PriorityQueue<QueuedDialog> dialogQueue = queuesByContext.get(_activity);
    if (dialogQueue != null && g2MDialog.context.equals(_activity)) {
      try {
        Runnable r = new Runnable() {
          @Override
          public void run() {
            g2MDialog.show();
          }
        };
        // runOnUiThread runs the show inline when already on the UI thread, so only then can a
        // failing show reach the catch and drop the dialog.
        _activity.runOnUiThread(r);
      } catch (Exception e1) {
        dialogQueue.remove(g2MDialog);
        Logger2.debug("DialogHelper dialog removed from stack in displayOnScreen's try-catch " + g2MDialog, e1);
      }
    }
  }

  public synchronized void dismiss(Dialog dialog) {
    if (dialog == null) {
      return;
    }

    dismissTarget = dialog;
    if (currentDialog != null && currentDialog.dialog.equals(dismissTarget)) {
      try {
        currentDialog.dismissDialog();
      } catch (Exception e1) {
        Logger2.error("DialogHelper dismissDialog dismiss failed, dialog not on screen");
      }
      currentDialog = null;
    }

    // remove the dialog from every priority queue it is queued in
    for (PriorityQueue<QueuedDialog> dialogPriorityQueue : queuesByContext.values()) {
      // Only the first matching entry per queue is removed, and the loop stops right after
      // changing the queue it iterates.
      for (QueuedDialog g2MDialog : dialogPriorityQueue) {
        if (g2MDialog.dialog.equals(dismissTarget)) {
          dialogPriorityQueue.remove(g2MDialog);
          break;
        }
      }
    }

  }

  @Override
  public void onActivityChanged() {
    showQueuedHead();
  }

  static class QueuedDialog {
    Dialog dialog;
    int priority;
    Context context;

    public QueuedDialog(Dialog dialog, int priority, Context context) {
      this.dialog = dialog;
      this.priority = priority;
      this.context = context;
      // Replaces any dismiss listener the dialog already had.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnDismissListener(new DismissListener());
    }

    public void show() {
      synchronized (DialogManager.getInstance()) {
      dialog.show();
      QueuedDialog current = DialogManager.getInstance().getCurrentDialog();
      Dialog dismissTarget = DialogManager.getInstance().getDismissTarget();
      // The dialog was dismissed before this posted show ran, so it is closed right away instead
      // of becoming current.
      if (dismissTarget != null && dismissTarget == dialog) {
        try {
          dialog.dismiss();
        } catch (Exception e) {
          Logger2.error("Dismiss dialog failure");
        }
        DialogManager.getInstance().setDismissTarget(null);
      } else {
        // Closing the earlier dialog does not remove it from its queue here.
        if (current != null && !current.equals(this)) {
          DialogManager.getInstance().dismissCurrent();
        }
        DialogManager.getInstance().setCurrentDialog(this);
      }
      }
    }

    public void dismissDialog() {
      dialog.dismiss();
    }

    public int getPriority() {
      return priority;
    }

    public class DismissListener implements DialogInterface.OnDismissListener {
      @Override
      public void onDismiss(DialogInterface dialog) {
        synchronized (DialogManager.getInstance()) {
        QueuedDialog currentDialog = DialogManager.getInstance().getCurrentDialog();
        // A dialog that is not current, such as one replaced by a higher-priority dialog, keeps
        // its queue entry; the next head is shown either way.
        if (currentDialog != null && currentDialog.equals(QueuedDialog.this)) {
          DialogManager.getInstance().removeFromQueue(context, QueuedDialog.this);
          DialogManager.getInstance().setCurrentDialog(null);
        }
        DialogManager.getInstance().showNextDialog();
        }
      }
    }
  }

  public class PriorityComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {
      return comparePriority((QueuedDialog) x, (QueuedDialog) y);
    }

    public int comparePriority(QueuedDialog x, QueuedDialog y) {
      // Sorts descending: priorities 100 and 50 compare as -1, putting 100 first; equal priorities
      // return 0, leaving their order to PriorityQueue.
      return x.getPriority() < y.getPriority() ? 1 : x.getPriority() > y.getPriority() ? -1 : 0;
    }
  }
}
