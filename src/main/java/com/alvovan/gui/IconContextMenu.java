/*
 * Shows a list of text-and-icon menu entries in an AlertDialog hosted by a DialogFragment, and
 * reports a pick, a cancel or a dismiss to the attached activity through MenuItemListener. The
 * entries, title, dialog id, cancel flag and completion action are packed into one Bundle by
 * saveArguments, both for the fragment arguments and for saved state. onCreateDialog reads them
 * back from whichever Bundle is present, builds MenuItem objects into a MenuAdapter, and wires the
 * adapter into the dialog. Once an entry is chosen or the dialog is cancelled, m_bItemSelected
 * tells onDismiss to remove the fragment.
 */
package com.alvovan.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class IconContextMenu extends DialogFragment {

    /**
     * Callbacks the host activity must implement to receive results; each call carries the dialog
     * id so one activity can tell several menus apart.
     */
    public static interface MenuItemListener {
        public void onItemSelected(int iconContextMenuId, int menuItemActionTag, FileProcessAction completeTask);

        public void onCancelled(int iconContextMenuId);

        public void onDismissed(int iconContextMenuId);
    }

    private MenuAdapter m_Adapter = null;
    /**
     * Overwritten in onCreateDialog from the stored Bundle, so this initial value only lasts until
     * the dialog is built.
     */
    private int m_DialogId = 8;
    private String m_Title;
    /**
     * Each Bundle holds one entry in the form built by createMenuItemBundle.
     */
    private List<Bundle> m_FragmentMenuList;
    /**
     * Set in onAttach only when the activity implements MenuItemListener, and cleared in onDetach.
     */
    private MenuItemListener m_OnClickListener = null;
    private FileProcessAction m_CompleteTask = null;
    private boolean m_bFinishActivityOnCancel = false;
    /**
     * Set by both an item click and a cancel, so onDismiss knows the menu is finished and the
     * fragment can be removed.
     */
    private boolean m_bItemSelected = false;

    public IconContextMenu() {
    }

    /**
     * Packs every value into the fragment arguments rather than fields, so onCreateDialog can
     * rebuild the same menu after the fragment is recreated.
     */
    public static IconContextMenu newInstance(
            List<Bundle> menuAdapterList,
            String title,
            int dialogId,
            FileProcessAction completeTask,
            boolean finishActivityOnCancel) {

        final IconContextMenu iconContextMenu = new IconContextMenu();
        final Bundle args = new Bundle();
        iconContextMenu.saveArguments(args,
                menuAdapterList,
                title,
                dialogId,
                completeTask,
                finishActivityOnCancel);
        iconContextMenu.setArguments(args);
        return iconContextMenu;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys as newInstance, so onCreateDialog can read a saved Bundle and the
        // original arguments the same way.
        if (outState != null)
            saveArguments(
                    outState,
                    m_FragmentMenuList,
                    m_Title,
                    m_DialogId,
                    m_CompleteTask,
                    m_bFinishActivityOnCancel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.debug("IconContextMenu.onCreateDialog");

        // On first creation there is no saved state, so the arguments from newInstance are used
        // instead.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        m_Title = savedInstanceState.getString("m_Title");
        m_DialogId = savedInstanceState.getInt("m_DialogId");
        // A fresh FfmpegAction is always created here and fills itself from the Bundle through
        // restoreState, whatever type of action was originally passed in.
        m_CompleteTask = new FfmpegAction();
        m_CompleteTask.restoreState(savedInstanceState);
        m_bFinishActivityOnCancel = savedInstanceState.getBoolean("m_bFinishActivityOnCancel");
        m_FragmentMenuList = new ArrayList<Bundle>();
        // The count is read first because entries are stored under indexed keys; a count of 0
        // leaves the menu empty.
        final int listSize = savedInstanceState.getInt("m_FragmentMenuList.size");
        for (int i = 0; i < listSize; i++) {
            final Bundle bundle = savedInstanceState.getBundle("menuitem" + i);
            m_FragmentMenuList.add(bundle);
        }

        buildAdapter();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(m_Title);
        builder.setAdapter(m_Adapter, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The clicked position indexes the adapter, which holds entries in the order of
                // m_FragmentMenuList.
                final MenuItem menuItem = (MenuItem) m_Adapter.getItem(item);
                if (m_OnClickListener != null) {
                    m_OnClickListener.onItemSelected(m_DialogId, menuItem.actionTag, m_CompleteTask);
                } else {
                    AppLog.warn("IconContextMenu.onClick, m_OnClickListener is NULL!");
                }
                // An AlertDialog list click also closes the dialog, so onDismiss runs next and
                // sees this flag.
                m_bItemSelected = true;
            }
        });
        final AlertDialog dialog = builder.create();
        // The fragment itself handles cancel and dismiss, which keeps the callbacks below tied to
        // this dialog.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    /**
     * Clears any earlier menu shown under the same tag before showing this one; each fragment step
     * is guarded so a failure is logged and the show still goes ahead.
     */
    public void show2(FragmentActivity activity) {
        try {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("IconContextMenu");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (Throwable t) {
            com.alvovan.util.CrashlyticsWrapper.logException(t);
        }
        try {
            // A null name with the inclusive flag pops every entry on the back stack, including
            // the one just added above.
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Throwable t) {
            com.alvovan.util.CrashlyticsWrapper.logException(t);
        }
        // Create and show the dialog.
        this.show(activity.getSupportFragmentManager(), "IconContextMenu");
    }

    private void saveArguments(
            Bundle arguments,
            List<Bundle> fragmentMenuItemList,
            String title,
            int dialogId,
            FileProcessAction completeTask,
            boolean finishActivityOnCancel) {
        arguments.putString("m_Title", title);
        arguments.putInt("m_DialogId", dialogId);
        arguments.putBoolean("m_bFinishActivityOnCancel", finishActivityOnCancel);
        // A null action writes no action keys; onCreateDialog still restores an FfmpegAction from
        // whatever keys are present.
        if (completeTask != null)
            completeTask.saveState(arguments);
        // Entries go under "menuitem0", "menuitem1" and so on; with three entries the size key is
        // 3 and the keys run to "menuitem2".
        final int listSize = fragmentMenuItemList.size();
        arguments.putInt("m_FragmentMenuList.size", listSize);
        for (int i = 0; i < listSize; i++) {
            arguments.putBundle("menuitem" + i, fragmentMenuItemList.get(i));
        }
    }

    private void buildAdapter() {
        // The themed context gives the row views the dialog theme's text styling.
        m_Adapter = new MenuAdapter(new ContextThemeWrapper(getActivity(), getThemeResId()));
        for (Bundle menuItemBundle : m_FragmentMenuList) {
            m_Adapter.addItem(createMenuItem(menuItemBundle, getActivity().getResources()));
        }
    }

    /**
     * Builds the Bundle form of one entry; pass -1 as imageResId for an entry without an icon.
     */
    public static Bundle createMenuItemBundle(int titleResId, int imageResId, int actionTag) {
        final Bundle bundle = new Bundle();
        bundle.putInt("textResourceId", titleResId);
        bundle.putInt("imageResourceId", imageResId);
        bundle.putInt("actionTag", actionTag);
        return bundle;
    }

    /**
     * Reads the three keys written by createMenuItemBundle and resolves the title and icon through
     * the given resources.
     */
    public MenuItem createMenuItem(Bundle bundle, Resources resources) {
        final int titleResId = bundle.getInt("textResourceId");
        final int imageResId = bundle.getInt("imageResourceId");
        final int actionTag = bundle.getInt("actionTag");
        return new MenuItem(resources, titleResId, imageResId, actionTag);
    }

    @Override
    public void onAttach(Context context) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("IConContextMenu.onAttach");
        }
        try {
            // If the activity does not implement MenuItemListener the cast throws, the error is
            // logged, and the listener stays null, so clicks and cancels only log warnings.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                m_OnClickListener = (MenuItemListener) activity;
            }
        } catch (Throwable t) {
            AppLog.error("IConContextMenu.onAttach, exception: " + t.toString());
            com.alvovan.util.CrashlyticsWrapper.logException(t);
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps a detached fragment from calling back into an activity that
        // is going away.
        m_OnClickListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        AppLog.debug("IconContextMenu.onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        AppLog.debug("IconContextMenu.onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.debug("IconContextMenu.onStop");
        super.onStop();
    }

    /**
     * Holds one resolved entry; the title string and drawable are loaded when the item is built,
     * not when it is drawn.
     */
    public class MenuItem {
        public int imageResId;
        public final String title;
        public final Drawable icon;
        public final int actionTag;

        public MenuItem(Resources res, int titleResId, int imageResId, int actionTag) {
            this.title = res.getString(titleResId);
            this.imageResId = imageResId;
            // -1 marks an entry with no icon, which leaves the row as text only.
            if (imageResId != -1)
                this.icon = res.getDrawable(imageResId);
            else
                this.icon = null;
            this.actionTag = actionTag;
        }
    }

    /**
     * Feeds MenuItem rows to the dialog list and creates plain TextViews for them in code.
     */
    protected class MenuAdapter extends BaseAdapter {
        private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        private Context context = null;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        public void addItem(MenuItem item) {
            items.add(item);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The action tag doubles as the row id, so two entries with the same tag share one id.
         */
        public long getItemId(int position) {
            MenuItem item = (MenuItem) getItem(position);
            return item.actionTag;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = (MenuItem) getItem(position);
            TextView v;
            Resources res = context.getResources();

            // New views get layout and spacing once; recycled views only have their content
            // replaced below.
            if (convertView == null) {
                v = new TextView(context);
                v.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                v.setGravity(Gravity.CENTER_VERTICAL);
                // This minimum is in raw pixels, unlike the icon padding, which is converted from
                // dp.
                v.setMinHeight(75);
                // 14 dp becomes 14 times the screen density; at density 2.0 that is 28 pixels.
                v.setCompoundDrawablePadding((int) dpToPixels(res, 14));
            } else {
                v = (TextView) convertView;
            }

            v.setTag(item);
            v.setText(item.title);
            // A null icon clears any drawable left on a recycled view.
            v.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            return v;
        }

        private float dpToPixels(Resources res, int dp) {
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    res.getDisplayMetrics());
        }
    }

    private int getThemeResId() {
        return R.style.Theme_Dialog_Alert;
    }

    /*
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.debug("IconContextMenu.onCancel");
        // Marked as finished so that the dismiss that follows a cancel removes the fragment.
        m_bItemSelected = true;
        if (m_OnClickListener != null) {
            m_OnClickListener.onCancelled(m_DialogId);
        } else {
            AppLog.warn("IconContextMenu.onCancel, m_OnClickListener is null");
        }
        // When requested, cancelling the menu also closes the hosting activity.
        if (m_bFinishActivityOnCancel)
            getActivity().finish();
    }


    /*
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.debug("IconContextMenu.onDismiss");
        // Called for every dismiss, whether it came from an item click, a cancel or anything else.
        if (m_OnClickListener != null) {
            m_OnClickListener.onDismissed(m_DialogId);
        } else {
            AppLog.warn("IconContextMenu.onDissmiss, m_OnClickListener is null");
        }
        // once an item was selected or the dialog was cancelled, remove this fragment
        if (m_bItemSelected) {
            final FragmentActivity fragmentActivity = this.getActivity();
            // The activity can be gone by the time the dialog is dismissed, so the removal is
            // skipped in that case.
            if (fragmentActivity != null) {
                fragmentActivity.getSupportFragmentManager()
                        .beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
