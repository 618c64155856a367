/*
 * Custom CoordinatorLayout that inflates a bottom sheet, starts it hidden and lets the host move
 * it between loading, showing an address and hidden. showLoading expands the sheet with a spinner,
 * setPlaceInfo swaps the spinner for the address block, and refreshSheetState toggles between
 * hidden and collapsed. A counter tracks the typed detail text, and the choose button passes that
 * text to the listener given to setOnChooseListener. The public methods use the lateinit views
 * that bindViews sets, so they work only after construction has finished.
 */
package com.evlatia.locationlib.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.picker.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class CurrentPlaceChosenBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    private lateinit var rootView: CoordinatorLayout
    private lateinit var placeNameFullAddress: TextView
    private lateinit var placeLoadProgressBar: ProgressBar
    private lateinit var detailContainerAddress: LinearLayout

    private lateinit var placeDescription: EditText
    private lateinit var placeAdditionalTextCounter: TextView
    private lateinit var placeChooseLocation: Button

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    init {
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        // With a non-null root, inflate attaches the layout to that root and returns it, so
        // rootView is this view itself.
        rootView = ViewGroup.inflate(context, R.layout.bottom_sheet_view, this) as CoordinatorLayout

        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById<View>(R.id.root_bottom_sheet))

        // Hideable is set first, otherwise the hidden state is not accepted.
        bottomSheetBehavior?.setHideable(true)
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)

        bindViews()
    }

    private fun bindViews() {
        placeNameFullAddress = findViewById(R.id.text_view_place_full_address)
        placeLoadProgressBar = findViewById(R.id.progress_detail_address)
        detailContainerAddress = findViewById(R.id.container_detail_address)
        placeDescription = findViewById(R.id.edit_text_detail_address)
        placeChooseLocation = findViewById(R.id.button_choose_address)
        placeAdditionalTextCounter = findViewById(R.id.text_view_detail_adress_word_counter)

        placeDescription.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) = Unit
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Shows the current length out of 255, e.g. 12 typed characters give "12/255"; the
                // limit is only displayed here, not enforced.
                placeAdditionalTextCounter.text = "${text?.length}/255"
            }
        })
    }

    // Sizes the sheet to the root view and toggles it between hidden and collapsed
    private fun updateSheetState() {
        val behavior = bottomSheetBehavior ?: return
        behavior.setPeekHeight(rootView.height)
        behavior.setState(
            if (isSheetVisible()) BottomSheetBehavior.STATE_HIDDEN
            else BottomSheetBehavior.STATE_COLLAPSED
        )
    }

    fun refreshSheetState() {
        updateSheetState()
    }

    fun isSheetVisible(): Boolean {
        // Any state except hidden counts as visible, including dragging and settling; with no
        // behavior, null differs from STATE_HIDDEN, so this returns true.
        return bottomSheetBehavior?.getState() != BottomSheetBehavior.STATE_HIDDEN
    }

    fun showLoading() {
        // A hidden sheet is first set to collapsed through updateSheetState, then expanded below.
        if (!isSheetVisible()) {
            updateSheetState()
        }

        placeLoadProgressBar.visibility = View.VISIBLE
        detailContainerAddress.visibility = View.GONE

        bottomSheetBehavior?.let {
            // Peek height is reset to the current root height on every call, before the sheet is
            // expanded.
            it.setPeekHeight(rootView.height)
            it.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    fun setPlaceInfo(placeName: String, fullAddress: String) {
        // INVISIBLE keeps the spinner's space in the layout, unlike the GONE used for the address
        // block in showLoading.
        placeLoadProgressBar.visibility = View.INVISIBLE
        detailContainerAddress.visibility = View.VISIBLE

        bottomSheetBehavior?.let {
            it.setPeekHeight(rootView.height)
            it.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        placeNameFullAddress.text =
            if (fullAddress.isEmpty()) "Dropped Pin"
            else "$placeName $fullAddress"
    }

    fun setOnChooseListener(listener: (String) -> Unit) {
        placeChooseLocation.setOnClickListener {
            // The text is read at click time, so the listener gets whatever is typed at that
            // moment; a later call replaces the earlier listener.
            listener(placeDescription.text.toString())
        }
    }
}
