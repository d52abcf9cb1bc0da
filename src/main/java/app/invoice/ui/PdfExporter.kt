package app.invoice.ui

import android.content.Context
import android.graphics.pdf.PdfDocument
import android.os.Environment
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.view.View
import com.garrorex.invoicemaker.layout.CustomReceiptView
import com.invoice.maker.generator.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes one page per view into a PDF file under external storage and reports the result through a
 * callback.
 */
class PdfExporter(private val context: Context) {

    /**
     * Exports a list of views to a single PDF file.
     *
     * @param isOverwrite Whether to clear an existing folder before saving.
     * @param viewList List of views to include in the PDF.
     * @param folderName Name of the folder to save the PDF.
     * @param pdfName Name of the PDF file.
     * @param onCreatedPdf Callback to execute upon PDF creation or failure.
     */
    fun exportViewsToPdf(
        isOverwrite: Boolean,
        viewList: ArrayList<View>,
        folderName: String,
        pdfName: String,
        onCreatedPdf: (error: String?, file: File?) -> Unit
    ) {
        // The print attributes set media size only; each page takes the pixel size of its own
        // view.
        val printAttributes = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("zooey", "print", 595, 842))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        val pdfDocument = PrintedPdfDocument(context, printAttributes)

        // Draw each view onto a separate page
        viewList.indices.forEach { i ->
            val width = viewList[i].width
            val height = viewList[i].height
            // Page numbers start at 0 and follow list order, so the page order matches viewList.
            val pageInfo = PdfDocument.PageInfo.Builder(width, height, i).create()
            val page = pdfDocument.startPage(pageInfo)

            val currentView = viewList[i]
            // The view must already be laid out, because a width or height of 0 gives an empty
            // page.
            currentView.draw(page.canvas)

            pdfDocument.finishPage(page)
        }

        val pdfFilePath = "${Environment.getExternalStorageDirectory()}/$folderName/$pdfName"
        val callStoreFile = File(pdfFilePath)

        var isCreateStoreFolder = true
        var storeFolder: File? = null

        // Check if the file exists and handle overwriting
        if (!callStoreFile.exists()) {
            storeFolder = File("${Environment.getExternalStorageDirectory()}/$folderName")
            if (!storeFolder.exists()) {
                // Create the folder if it doesn't exist
                isCreateStoreFolder = storeFolder.mkdir()
            } else if (isOverwrite) {
                // If overwrite is enabled, delete the existing folder and files
                if (storeFolder.isDirectory) {
                    // A directory must be empty before File.delete succeeds, so its children are
                    // deleted first.
                    val files = storeFolder.list()
                    files?.forEach { child ->
                        val childFile = File(storeFolder, child)
                        childFile.delete()
                    }
                }
                // The results of delete and mkdir are ignored, so isCreateStoreFolder stays true
                // even if they fail.
                storeFolder.delete()
                storeFolder.mkdir()
            }
        }

        // This is false only when creating a missing folder fails, and then the error string goes
        // to the callback.
        if (isCreateStoreFolder) {
            try {
                // Write the PDF document to the file
                val fileOutputStream = FileOutputStream(callStoreFile)
                pdfDocument.writeTo(fileOutputStream)
                // The callback fires inside the try, so an IOException thrown by the callback is
                // reported as a second, failed result.
                onCreatedPdf.invoke(null, callStoreFile)
            } catch (e: IOException) {
                e.printStackTrace()
                onCreatedPdf.invoke(e.message, null)
            }
        } else {
            // Handle folder creation failure
            onCreatedPdf.invoke(context.getString(R.string.str_folder_creation_issue), null)
        }

        // Runs on both the success and failure paths, after the callback has already been called.
        pdfDocument.close()
    }

    /**
     * Exports a list of receipt views to a single PDF file.
     *
     * @param isOverwrite Whether to clear an existing folder before saving.
     * @param viewList List of receipt views to include in the PDF.
     * @param folderName Name of the folder to save the PDF.
     * @param pdfName Name of the PDF file.
     * @param onCreatedPdf Callback to execute upon PDF creation or failure.
     */
    fun exportReceiptsToPdf(
        isOverwrite: Boolean,
        viewList: ArrayList<CustomReceiptView>,
        folderName: String,
        pdfName: String,
        onCreatedPdf: (error: String?, file: File?) -> Unit
    ) {
        val printAttributes = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("zooey", "print", 595, 842))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        val pdfDocument = PrintedPdfDocument(context, printAttributes)

        // Draw each receipt view onto a separate page
        viewList.indices.forEach { i ->
            val width = viewList[i].width
            val height = viewList[i].height
            val pageInfo = PdfDocument.PageInfo.Builder(width, height, i).create()
            val page = pdfDocument.startPage(pageInfo)

            val currentView = viewList[i]
            currentView.draw(page.canvas)

            pdfDocument.finishPage(page)
        }

        val pdfFilePath = "${Environment.getExternalStorageDirectory()}/$folderName/$pdfName"
        val callStoreFile = File(pdfFilePath)

        var isCreateStoreFolder = true
        var storeFolder: File? = null

        // Check if the file exists and handle overwriting
        if (!callStoreFile.exists()) {
            storeFolder = File("${Environment.getExternalStorageDirectory()}/$folderName")
            if (!storeFolder.exists()) {
                // Create the folder if it doesn't exist
                isCreateStoreFolder = storeFolder.mkdir()
            } else if (isOverwrite) {
                // If overwrite is enabled, delete the existing folder and files
                storeFolder.delete()
                storeFolder.mkdir()
                if (storeFolder.isDirectory) {
                    val files = storeFolder.list()
                    files?.forEach { child ->
                        val childFile = File(storeFolder, child)
                        childFile.delete()
                    }
                }
            }
        }

        if (isCreateStoreFolder) {
            try {
                // Write the PDF document to the file
                val fileOutputStream = FileOutputStream(callStoreFile)
                pdfDocument.writeTo(fileOutputStream)
                onCreatedPdf.invoke(null, callStoreFile)
            } catch (e: IOException) {
                e.printStackTrace()
                onCreatedPdf.invoke(e.message, null)
            }
        } else {
            // Handle folder creation failure
            onCreatedPdf.invoke(context.getString(R.string.str_folder_creation_issue), null)
        }

        pdfDocument.close()
    }
}
