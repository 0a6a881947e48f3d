/*
 * Builds two MaterialDialog variants, a list picker and a message dialog with optional buttons.
 * Each is shown at once and returned, so callers can keep it to dismiss or adjust later. The
 * Fragment overloads get the host activity with requireActivity, which throws when the fragment is
 * not attached, and delegate to the Activity versions. Both variants use the same corner radius
 * dimension.
 */
package com.ralnenor.outsource.yifa.utils

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.ralnenor.outsource.yifa.R

/**
 * 显示一个Yifa列表弹窗
 */
fun Fragment.showYifaListDialog(
    message: CharSequence? = null,
    items: List<CharSequence>? = null,
    callback: ((Int, CharSequence) -> Unit)? = null
): MaterialDialog {
    return requireActivity().showYifaListDialog(message, items, callback)
}

/**
 * 显示一个Yifa列表弹窗
 */
fun Activity.showYifaListDialog(
    message: CharSequence? = null,
    items: List<CharSequence>? = null,
    callback: ((Int, CharSequence) -> Unit)? = null
): MaterialDialog {
    return MaterialDialog(this).apply {
        cornerRadius(res = R.dimen.dp_13)
        message(text = message)
        // The dialog is dismissed before the callback runs, so the picked index and text arrive
        // after it has closed.
        listItems(items = items) { dialog, index, text ->
            dialog.dismiss()
            callback?.invoke(index, text)
        }
        // The cancel button has no handler here, so callback runs only when an item is picked.
        negativeButton(R.string.cancel)
        show()
    }
}

/**
 * 显示一个Yifa提醒弹窗
 */
fun Fragment.showYifaMsgDialog(
    message: CharSequence? = null,
    positive: CharSequence? = null,
    positiveClick: ((MaterialDialog) -> Unit)? = null,
    negative: CharSequence? = null,
    negativeClick:((MaterialDialog) -> Unit)? = null
): MaterialDialog {
    return requireActivity().showYifaMsgDialog(message, positive, positiveClick, negative, negativeClick)
}

/**
 * 显示一个Yifa提醒弹窗
 */
fun Activity.showYifaMsgDialog(
    message: CharSequence? = null,
    positive: CharSequence? = null,
    positiveClick: ((MaterialDialog) -> Unit)? = null,
    negative: CharSequence? = null,
    negativeClick:((MaterialDialog) -> Unit)? = null
): MaterialDialog {
    return MaterialDialog(this).apply {
        cornerRadius(res = R.dimen.dp_13)
        // The layout is inflated with the dialog's window context; a null message leaves the text
        // view empty.
        val customView = View.inflate(windowContext, R.layout.yifa_message_dialog_layout, null)
        customView.findViewById<TextView>(R.id.tvYifaMessageDialogMsg).text = message
        // Only a null label hides a button with GONE; an empty non-null label still shows it,
        // blank.
        if (positive != null) {
            customView.findViewById<Button>(R.id.btnYifaMessageDialogPositive).apply {
                visibility = View.VISIBLE
                text = positive
            }
            customView.findViewById<Button>(R.id.btnYifaMessageDialogPositive).setOnClickListener {
                // Inside apply, this is the MaterialDialog, so the handler runs while the dialog
                // is still open, and dismiss follows it.
                positiveClick?.invoke(this)
                dismiss()
            }
        } else
            customView.findViewById<Button>(R.id.btnYifaMessageDialogPositive).visibility = View.GONE
        // The negative button follows the same null-label and click-order rules as the positive
        // one.
        if (negative != null) {
            customView.findViewById<Button>(R.id.btnYifaMessageDialogNegative).apply {
                visibility = View.VISIBLE
                text = negative
            }
            customView.findViewById<Button>(R.id.btnYifaMessageDialogNegative).setOnClickListener {
                negativeClick?.invoke(this)
                dismiss()
            }
        } else
            customView.findViewById<Button>(R.id.btnYifaMessageDialogNegative).visibility = View.GONE
        // The view is attached only after both buttons are configured, then shown.
        customView(view = customView)
        show()
    }
}
