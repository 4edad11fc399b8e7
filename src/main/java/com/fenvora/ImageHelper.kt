/*
 * Lets the user supply an image, either picked from the gallery or taken with the camera, starting
 * from an Activity or a Fragment. The selector dialogs lead either to a pick intent or to
 * requestCameraPermission. That method asks for the CAMERA permission, or, if it is already
 * granted, creates a temp JPEG, stores its path in photoPath and launches the capture intent with
 * a FileProvider URI. Results reach the caller's callbacks under pickRequestCode or
 * cameraRequestCode, and permission answers under permissionRequestCode. rotateBitmap stands apart
 * from this flow.
 */
package com.fenvora

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import org.jetbrains.anko.alert
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.verticalLayout
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * All members sit in the companion object, so callers use them without an instance, and photoPath
 * is shared by every caller.
 */
class ImageHelper {
    companion object {
        /**
         * These codes let the caller's result callbacks tell a gallery pick (412) from a camera
         * capture (413) and from a permission answer (400).
         */
        val pickRequestCode = 412
        val cameraRequestCode = 413
        val permissionRequestCode = 400

        // Absolute path of the last file created for a camera capture
        var photoPath: String = ""

        /**
         * createTempFile adds its own random part after the timestamp prefix, so two captures in
         * the same second still get distinct files. If getExternalFilesDir returns null,
         * createTempFile falls back to the system temp directory.
         */
        @Throws(IOException::class)
        private fun createImageFile(activity: Activity): File {
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val storageDir: File? = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // photoPath is overwritten only when creation succeeds, so a failed call leaves the
            // previous path in place, and a second capture started before the first result
            // replaces it.
            return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
                photoPath = absolutePath
            }
        }

        /**
         * Nothing happens when no app can handle ACTION_IMAGE_CAPTURE or the file cannot be
         * created. The fragment must be attached, since its activity and context are
         * force-unwrapped.
         */
        private fun startCameraFromFragment(fragment: Fragment?) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                takePictureIntent.resolveActivity(fragment!!.activity!!.packageManager)?.also {
                    val photoFile: File? = try {
                        createImageFile(fragment.activity as Activity)
                    } catch (ex: IOException) {
                        null
                    }
                    photoFile?.also {
                        // The authority must match a FileProvider declared in the manifest, and
                        // the file must lie under one of its configured paths, or getUriForFile
                        // throws IllegalArgumentException.
                        val photoURI: Uri =
                                FileProvider.getUriForFile(
                                        fragment.context!!,
                                        "com.fenvora.fileprovider",
                                        it
                                )
                        // With EXTRA_OUTPUT set, the camera app writes the full-size image to this
                        // URI, so the caller reads the picture from photoPath rather than from the
                        // result intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        // Started from the fragment, so the result arrives in the fragment's
                        // onActivityResult.
                        fragment.startActivityForResult(takePictureIntent, cameraRequestCode)
                    }
                }
            }
        }

        /**
         * Same flow as the fragment variant, but it builds the URI with the application context
         * and delivers the result to the activity.
         */
        private fun startCameraFromActivity(activity: Activity) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                takePictureIntent.resolveActivity(activity.packageManager)?.also {
                    val photoFile: File? = try {
                        createImageFile(activity)
                    } catch (ex: IOException) {
                        null
                    }
                    photoFile?.also {
                        val photoURI: Uri =
                                FileProvider.getUriForFile(
                                        activity.applicationContext,
                                        "com.fenvora.fileprovider",
                                        it
                                )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        activity.startActivityForResult(takePictureIntent, cameraRequestCode)
                    }
                }
            }
        }

        private fun startPickFromFragment(fragment: Fragment) {
            val i = Intent(Intent.ACTION_PICK)
            i.type = "image/*"
            fragment.startActivityForResult(i, pickRequestCode)
        }

        private fun startPickFromActivity(activity: Activity) {
            val i = Intent(Intent.ACTION_PICK)
            i.type = "image/*"
            activity.startActivityForResult(i, pickRequestCode)
        }

        /**
         * Returns a new bitmap and leaves the source untouched. For 90 or 270 degrees, width and
         * height swap, so a 400x300 source becomes 300x400, and filtering smooths the resampled
         * pixels.
         */
        fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(
                    source,
                    0,
                    0,
                    source.width,
                    source.height,
                    matrix,
                    true
            )
        }

        fun showPictureSelector(activity: Activity) {
            // The dialog handle is lateinit because the click handlers capture it before
            // alert(...).show() has returned. Clicks can only happen after show, so by then it is
            // assigned.
            lateinit var picturePicker: DialogInterface
            picturePicker =
                    activity.alert {
                        customView {
                            verticalLayout {
                                padding = dip(16)
                                button(activity.resources.getString(R.string.photo_choose_from_library)) {
                                    onClick {
                                        // The dialog is dismissed before launching the next
                                        // screen, so it is not left open behind the picker or the
                                        // camera.
                                        picturePicker.dismiss()
                                        startPickFromActivity(activity)
                                    }
                                }
                                button(activity.resources.getString(R.string.photo_take_picture)) {
                                    onClick {
                                        picturePicker.dismiss()
                                        // The camera option goes through the permission check
                                        // rather than starting the capture directly.
                                        requestCameraPermission(activity)
                                    }
                                }
                            }
                        }
                    }.show()
        }

        /**
         * Needs an attached fragment, because fragment.activity is force-unwrapped to host the
         * alert.
         */
        fun showPictureSelector(fragment: Fragment) {
            lateinit var picturePicker: DialogInterface
            picturePicker =
                    fragment.activity!!.alert {
                        customView {
                            verticalLayout {
                                padding = dip(16)
                                button(
                                                fragment.resources.getString(
                                                        R.string.photo_choose_from_library
                                                )
                                        )
                                        .apply {
                                            onClick {
                                                picturePicker.dismiss()
                                                startPickFromFragment(fragment)
                                            }
                                        }
                                button(
                                                fragment.resources.getString(
                                                        R.string.photo_take_picture
                                                )
                                        )
                                        .apply {
                                            onClick {
                                                picturePicker.dismiss()
                                                requestCameraPermission(fragment)
                                            }
                                        }
                            }
                        }
                    }.show()
        }

        /**
         * Returns silently if the fragment has no context. The layout must contain the details
         * text view and both button IDs, or the casts fail.
         */
        fun showPictureDialog(fragment: Fragment, details: String) {
            val context: Context = fragment.context ?: return
            val popup: Dialog = Dialog(context)
            popup.setContentView(R.layout.popup_image_selector)
            (popup.findViewById(R.id.popup_image_selector_textview_details) as TextView).text = details

            val cameraButton: Button = popup.findViewById(R.id.popup_image_selector_button_photo) as Button
            val libraryButton: Button = popup.findViewById(R.id.popup_image_selector_button_library) as Button
            // The photo button uses the same permission-gated path as the selectors, while the
            // library button starts the pick at once.
            cameraButton.onClick {
                popup.dismiss()
                requestCameraPermission(fragment)
            }
            libraryButton.onClick {
                popup.dismiss()
                startPickFromFragment(fragment)
            }
            popup.show()
        }

        /**
         * When the permission is missing, this only asks for it and does not start the camera.
         * Capture begins only on a later call made once the permission is granted.
         */
        fun requestCameraPermission(activity: Activity) {
            if (ContextCompat.checkSelfPermission(
                            activity.applicationContext,
                            Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.CAMERA),
                        permissionRequestCode
                )
            } else {
                startCameraFromActivity(activity)
            }
        }

        fun requestCameraPermission(fragment: Fragment) {
            if (ContextCompat.checkSelfPermission(
                            fragment.context!!,
                            Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Fragment.requestPermissions sends the answer to the fragment's own callback
                // under permissionRequestCode, not to the host activity.
                fragment.requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        permissionRequestCode
                )
            } else {
                startCameraFromFragment(fragment)
            }
        }
    }
}
