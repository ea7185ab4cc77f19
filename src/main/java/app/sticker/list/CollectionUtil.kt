package app.sticker.list

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Warning shown when the system document picker could not be opened to grant the WhatsApp sticker folder.
 */
class CollectionUtil : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage("The system file picker could not be opened on this device.")
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
