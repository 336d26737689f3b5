package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.idPhotoVerify.R

class TipDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_tip, container, false)
        view.findViewById<TextView>(R.id.confirm).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        fun newInstance() = TipDialog()
    }
}
