/*
 * The print framework calls onLayout and then onWrite. Neither renders anything, since the PDF
 * already exists on disk. Layout reports only a name and an unknown page count. Write finds the
 * file and streams it through in 16 KB chunks, checking for cancellation between chunks.
 */
package app.invoice.adapter

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Hands a PDF file already written by PdfExporter to the print framework: the layout step
 * describes it as one document named [fileName], the write step copies the file into the
 * destination the print service gives.
 */
class PdfPrintAdapter(private val context: Context, private val filePath: String, private val fileName: String) : PrintDocumentAdapter() {

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
                          callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        val info = PrintDocumentInfo.Builder(fileName)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            .build()
        // The layout counts as changed only when the new attributes differ from the previous ones,
        // and only then does the framework need a new write.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                         callback: WriteResultCallback) {
        try {
            // The callers pass the path without its leading slash ("storage/emulated/0/..."); PdfExporter
            // wrote the file under the external storage directory, which that path names on most devices
            val exported = File(Environment.getExternalStorageDirectory(), filePath.substringAfter("storage/emulated/0/"))
            // The first candidate that exists wins: the path as given, then with a leading slash,
            // then under external storage. If the prefix is absent, substringAfter keeps the whole
            // path. If no candidate exists, the last is opened anyway, and its
            // FileNotFoundException ends in onWriteFailed.
            val file = listOf(File(filePath), File("/$filePath"), exported).firstOrNull { it.exists() } ?: exported
            FileInputStream(file).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var read = input.read(buffer)
                    while (read >= 0) {
                        if (cancellationSignal?.isCanceled == true) {
                            callback.onWriteCancelled()
                            // This return leaves onWrite entirely; use still closes both streams
                            // on the way out.
                            return
                        }
                        output.write(buffer, 0, read)
                        read = input.read(buffer)
                    }
                }
            }
            // The whole file is always copied, so all pages are reported, whatever range was asked
            // for.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // Any error, a missing file included, becomes a failed write carrying the exception's
            // message.
            callback.onWriteFailed(e.message)
        }
    }
}
