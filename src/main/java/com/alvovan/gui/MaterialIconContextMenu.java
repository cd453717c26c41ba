package com.alvovan.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A material style dialog with a title and a list of icon and text items. The item picked, a
 * cancel and the dismissal are reported to the hosting activity through
 * IconContextMenu.MenuItemListener, tagged with the menu id so one activity can tell several
 * menus apart; a selection also hands back the action the menu was made for.
 */
public class MaterialIconContextMenu extends DialogFragment {

    private int menuId = 0;
    private String title = null;
    private List<Bundle> items = null;
    private FileProcessAction completeTask = null;
    private boolean finishActivityOnCancel = false;
    private IconContextMenu.MenuItemListener listener = null;

    /**
     * An item for newInstance.
     *
     * @param textResId the item text
     * @param iconResId the item icon, -1 for none
     * @param itemId the id reported when the item is picked
     */
    public static Bundle createItem(int textResId, int iconResId, int itemId) {
        final Bundle item = new Bundle();
        item.putInt("textResourceId", textResId);
        item.putInt("imageResourceId", iconResId);
        item.putInt("actionTag", itemId);
        return item;
    }

    /**
     * @param items the items made by createItem, shown in this order
     * @param menuId the id reported with every callback
     * @param completeTask the action handed back with the selection, may be null
     * @param finishActivityOnCancel whether a cancel also finishes the activity
     */
    public static MaterialIconContextMenu newInstance(List<Bundle> items, String title, int menuId,
            FileProcessAction completeTask, boolean finishActivityOnCancel) {
        final MaterialIconContextMenu menu = new MaterialIconContextMenu();
        final Bundle args = new Bundle();
        saveArguments(args, items, title, menuId, completeTask, finishActivityOnCancel);
        menu.setArguments(args);
        return menu;
    }

    /**
     * The keys must match those read in onCreateDialog.
     */
    private static void saveArguments(Bundle arguments, List<Bundle> items, String title, int menuId,
            FileProcessAction completeTask, boolean finishActivityOnCancel) {
        arguments.putString("m_Title", title);
        arguments.putInt("m_MenuId", menuId);
        arguments.putBoolean("m_bFinishActivityOnCancel", finishActivityOnCancel);
        if (completeTask != null) {
            final Bundle task = new Bundle();
            completeTask.saveState(task);
            arguments.putBundle("m_CompleteTask", task);
        }
        arguments.putInt("m_Items.size", items.size());
        for (int i = 0; i < items.size(); i++) {
            arguments.putBundle("menuitem" + i, items.get(i));
        }
    }

    /**
     * Shows the menu in place of an earlier one.
     */
    public void show(FragmentActivity activity) {
        try {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("MaterialIconContextMenu");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        try {
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        show(activity.getSupportFragmentManager(), "MaterialIconContextMenu");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (items != null) {
            saveArguments(outState, items, title, menuId, completeTask, finishActivityOnCancel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle state = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        title = state.getString("m_Title");
        menuId = state.getInt("m_MenuId");
        finishActivityOnCancel = state.getBoolean("m_bFinishActivityOnCancel");
        final Bundle task = state.getBundle("m_CompleteTask");
        if (task != null) {
            completeTask = FfmpegAction.createFromBundle(task);
        }
        items = new ArrayList<>();
        final int size = state.getInt("m_Items.size");
        for (int i = 0; i < size; i++) {
            items.add(state.getBundle("menuitem" + i));
        }

        final ItemAdapter adapter = new ItemAdapter(getActivity());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        final int itemId = items.get(position).getInt("actionTag");
                        if (listener != null) {
                            listener.onItemSelected(menuId, itemId, completeTask);
                        } else {
                            AppLog.warn("MaterialIconContextMenu.onClick, no listener for item " + itemId);
                        }
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        // The hosting activity is the listener; one that does not implement it gets no callbacks.
        if (context instanceof IconContextMenu.MenuItemListener) {
            listener = (IconContextMenu.MenuItemListener) context;
        } else {
            AppLog.warn("MaterialIconContextMenu.onAttach, the activity is no MenuItemListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelled(menuId);
        }
        final Activity activity = getActivity();
        if (finishActivityOnCancel && activity != null) {
            activity.finish();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed(menuId);
        }
        // the fragment removes itself here
        super.onDismiss(dialog);
    }

    private class ItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getInt("actionTag");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = (convertView != null) ? convertView
                    : inflater.inflate(R.layout.material_icon_context_menu_item, parent, false);
            final Bundle item = items.get(position);
            final ImageView icon = (ImageView) view.findViewById(R.id.micm_item_icon);
            final int iconResId = item.getInt("imageResourceId");
            if (iconResId != -1) {
                icon.setImageResource(iconResId);
                // the icons are white; on the light dialog they are shown dark
                icon.setColorFilter(0xFF616161);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.micm_item_text)).setText(item.getInt("textResourceId"));
            return view;
        }
    }
}
