/*
 * Converts a Word file picked through an Intent into one JPEG image and one Doc record per page.
 * importDocument reads the picked URI. It sends .doc files through the HWPF WordToHtmlConverter,
 * which writes embedded pictures beside the HTML, and .docx files through XHTMLConverter. The HTML
 * then goes to PdfManager.convertHtmlToPdf, and renderPdfPages turns each PDF page into a JPEG and
 * a Doc. A single timestamp string names the picture folder, the PDF, the page images and the
 * default folder name, so one import's outputs stay together. Every method lives in the companion
 * object, and the only shared state is the logging tag.
 */
package com.pelvefen.document.word

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.pelvefen.document.LeApplication
import com.pelvefen.document.comom.Doc
import com.pelvefen.document.pdf.PdfManager
import com.pelvefen.document.util.DateUtils
import com.pelvefen.document.util.DensityUtil
import com.pelvefen.document.util.FileUtil
import com.pelvefen.document.util.Logger
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.converter.PicturesManager
import org.apache.poi.hwpf.converter.WordToHtmlConverter
import org.apache.poi.hwpf.usermodel.PictureType
import fr.opensagres.poi.xwpf.converter.core.FileImageExtractor
import fr.opensagres.poi.xwpf.converter.core.FileURIResolver
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.vudroid.core.DecodeServiceBase
import org.vudroid.pdfdroid.codec.PdfContext

class DocumentConverter {

    companion object {
        private val tag = DocumentConverter::class.java.simpleName

        // Images in the generated HTML are referenced relative to the docName folder
        private class PicturePathManager(val docName: String) : PicturesManager {
            /**
             * Returns only a relative path and ignores the bytes. The picture files themselves are
             * written by the loop in convertDoc into htmlPath/docName, so the HTML's links resolve
             * against the HTML file's own folder.
             */
            override fun savePicture(content: ByteArray, pictureType: PictureType, suggestedName: String, widthInches: Float, heightInches: Float): String {
                return "${docName}/${suggestedName}"
            }
        }

        /**
         * The caller owns inputStream and closes it. Example: docName "x" and htmlPath "/w" put
         * the pictures under /w/x/ and the page at /w/htmlName. Returns false when any Throwable
         * escapes the steps below.
         */
        fun convertDoc(inputStream: InputStream, docName: String, htmlName: String, htmlPath: String ): Boolean {
            var os: OutputStream? = null
            try {
                val document = HWPFDocument(inputStream)
                val wordToHtmlConverter = WordToHtmlConverter(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument())
                wordToHtmlConverter.setPicturesManager(PicturePathManager(docName))
                // The folder must exist before the picture loop, or each FileOutputStream would
                // throw FileNotFoundException. A false result for an already existing folder is
                // ignored.
                File(htmlPath, docName).mkdirs()
                document.picturesTable.allPictures?.forEach {
                    System.out.println(it.suggestFullFileName())
                    // Each picture is caught on its own, so one picture that fails to write does
                    // not stop the conversion.
                    try {
                        it.writeImageContent(FileOutputStream(htmlPath + "/" + docName + "/" + it.suggestFullFileName()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // A processDocument failure is only logged, and whatever DOM was built so far is
                // still serialized below.
                try {
                    wordToHtmlConverter.processDocument(document)
                } catch (e: Exception) {
                    Logger.error(tag, "processDocument error ${e.localizedMessage}")
                }
                val htmlDocument = wordToHtmlConverter.document
                // Declared outside the try so the finally block can close it.
                os = ByteArrayOutputStream()
                val out = os!!
                val domSource = DOMSource(htmlDocument)
                val streamResult = StreamResult(out)

                val tf = TransformerFactory.newInstance()
                val serializer = tf.newTransformer()
                serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8")
                serializer.setOutputProperty(OutputKeys.INDENT, "yes")
                // The html method serializes the DOM as HTML rather than XML.
                serializer.setOutputProperty(OutputKeys.METHOD, "html")
                serializer.transform(domSource, streamResult)

                writeTextFile(String(out.toByteArray()), htmlPath + "/" + htmlName)
                return true

            } catch (t: Throwable) {
                Logger.printThrowable(tag, t)
            } finally {
                try {
                    os?.close()
                } catch (e: IOException) {
                    Logger.error(tag, "doc2html error ${e.localizedMessage}")
                    e.printStackTrace()
                }

            }
            return false
        }

        /**
         * Replaces any existing content of filePath. Write errors are only printed and never reach
         * the caller.
         */
        private fun writeTextFile(str: String, filePath: String) {
            var bw: BufferedWriter? = null
            var fos: FileOutputStream? = null
            try {
                // 构建文件对象
                val file = File(filePath)

                // 创建文件
                if (!file.exists()) {
                    file.createNewFile()
                }

                // 文件写入
                fos = FileOutputStream(file)
                bw = BufferedWriter(OutputStreamWriter(fos, "utf-8"))
                bw!!.write(str)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    // Closing the writer first flushes its buffered characters into fos. Closing
                    // fos first would drop them.
                    bw?.close()
                    fos?.close()
                } catch (e: IOException) {
                }

            }
        }

        /**
         * Both FileImageExtractor and FileURIResolver point at savePath, so extracted images land
         * next to the HTML and are linked relative to it. setFragment(true) asks for body content
         * rather than a full page. setIgnoreStylesIfUnused(false) keeps every style. The caller
         * closes inputStream.
         */
        fun convertDocx(inputStream: InputStream, savePath: String,  htmlName: String): Boolean {

            var outputStream: OutputStreamWriter? = null
            try {
                val document = XWPFDocument(inputStream)
                val file = File(savePath)
                val options = XHTMLOptions.create().URIResolver(FileURIResolver(file))
                options.setExtractor(FileImageExtractor(file))
                options.setIgnoreStylesIfUnused(false)
                options.setFragment(true)
                outputStream = OutputStreamWriter(FileOutputStream(File(savePath + "/${htmlName}")), "UTF-8")
                val converter = XHTMLConverter.getInstance() as XHTMLConverter
                converter.convert(document, outputStream, options)
                return true
            } catch (e: Exception) {
                Logger.printThrowable(tag, e)
            } finally {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    Logger.printThrowable(tag, e)
                }

            }
            return false
        }


        /**
         * When doc is non-null, the new pages take that doc's createTime and folderName. Otherwise
         * they form a new folder. The callback gets the inserted pages on success and null on the
         * failure paths below.
         */
        fun importDocument(
            context: Context,
            data: Intent,
            viewGroup: ViewGroup,
            doc: Doc?,
            callback: ((List<@JvmSuppressWildcards Doc>?) -> Unit)?
        ) {
            val uri = data.data
            if (uri == null) {
                if (callback != null) {
                    callback(null)
                }
                return
            }
            // A content URI carries no file name in its path; the provider gives its display name
            val path = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.path!!
            Log.d(tag, "文件path：$path")
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                if (inputStream != null) {

                    // A null work dir makes the !! below throw a NullPointerException, which the
                    // FileNotFoundException catch does not handle.
                    val saveDir = FileUtil.getWorkDir()
                    val savePath = saveDir!!.absolutePath
                    // path is either a display name or a URI path, and taking the last "/" segment
                    // yields the file name in both cases. dropLastWhile drops trailing empty
                    // segments, so "/docs/report.docx/" still gives "report.docx".
                    val pathParts = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val fileName = pathParts[pathParts.size - 1]

                    val now = System.currentTimeMillis()

                    val nowStr = DateUtils.formatTimestamp(now)
                    val htmlName: String
                    val converted: Boolean
                    // The checks are case-sensitive, so "REPORT.DOC" falls to the else branch.
                    // ".docx" does not end with ".doc", so the two branches never overlap.
                    if (path.endsWith(".doc")) {
                        htmlName = fileName.removeSuffix(".doc") + ".html"
                        // use closes the stream after conversion, whether it succeeds or throws.
                        converted = inputStream.use { convertDoc(it, nowStr, htmlName, savePath) }
                    } else if (path.endsWith(".docx")) {
                        htmlName = fileName.removeSuffix(".docx") + ".html"
                        converted = inputStream.use { convertDocx(it, savePath, htmlName) }
                    } else {
                        // This branch has no use block, so the stream is closed by hand before
                        // returning.
                        inputStream.close()
                        if (callback != null) {
                            callback(null)
                        }
                        return
                    }

                    val htmlPath = savePath + "/" + htmlName
                    // Both converters wrote to savePath/htmlName, so the existence check confirms
                    // there is real output as well as a true result.
                    if (!converted || !File(htmlPath).exists()) {
                        Logger.warn(tag, "importDocument html文件不存在")
                        if (callback != null) {
                            callback(null)
                        }
                        return
                    }
                    // 转pdf

                    val pdfFileName = "${nowStr}.pdf"
                    try {
                        // A null or empty path counts as failure and falls through to
                        // callback(null) at the end.
                        val pdfPath = PdfManager.convertHtmlToPdf(htmlPath, pdfFileName)
                        if (!TextUtils.isEmpty(pdfPath)) {
                            val docList = renderPdfPages(savePath, nowStr, doc, now, context, pdfPath)
                            // An empty list inserts nothing and also ends with callback(null).
                            if (docList.isNotEmpty()) {
                                val mDaoSession = LeApplication.getInstance().daoSession
                                // Inserts all pages in one transaction.
                                mDaoSession.docDao.insertInTx(docList)

                                if (callback != null) {
                                    callback(docList)
                                }
                                return
                            }
                        }

                    }catch (th: Throwable) {
                        th.printStackTrace()
                        Logger.printThrowable(tag,  th)
                    }

                }
            } catch (e: FileNotFoundException) {
                // Thrown by openInputStream when the provider cannot open the URI. It ends in
                // callback(null) as well.
                Log.d(tag, "找不到文件：" + e.localizedMessage)
            }

            // Reached by every path that did not return a result or report null earlier, including
            // a null inputStream.
            if (callback != null) {
                callback(null)
            }
        }


        /**
         * Each page is scaled to fit the screen while keeping its aspect ratio. Example: a
         * 1080x1920 screen and a 612x792 page give scaleX 1.7647 and scaleY 2.424. The smaller
         * value wins, so the bitmap is 1080x1397.
         */
        fun renderPdfPages(savePath: String, saveName: String, folderDoc: Doc?, now: Long,  context: Context, pdfPath: String):List<Doc> {
            val decodeService = DecodeServiceBase(PdfContext())
            decodeService.setContentResolver(context.contentResolver)
            decodeService.open(Uri.fromFile(File(pdfPath)))
            val pageCount = decodeService.pageCount

            val docList = ArrayList<Doc>()
            repeat(pageCount) { i ->
                val page = decodeService.getPage(i)
                // Requests the whole page, from 0 to 1 on both axes.
                val rectF = RectF(0f, 0f, 1f, 1f)

                val scaleX = DensityUtil.getScreenWidth(context).toFloat() / page.width
                val scaleY = DensityUtil.getScreenHeight(context).toFloat() / page.height
                val scale = Math.min(scaleX, scaleY)

                val width = (page.width * scale).toInt()
                val height = (page.height * scale).toInt()
                val bitmap = page.renderBitmap(width, height, rectF)
                val pageDoc = Doc()
                // Folders list their pages by position, highest first
                pageDoc.position = now - i
                if (folderDoc != null) {
                    pageDoc.createTime = folderDoc.createTime
                    pageDoc.folderName = folderDoc.folderName
                } else {
                    pageDoc.createTime = now
                    pageDoc.folderName = "doc " + saveName
                }

                try {
                    // The index is appended with no separator. For saveName "T" and i 3 the file
                    // is "doc T3.jpg".
                    val destPath = savePath + "/doc " + saveName + i + ".jpg"
                    val destFile = File(destPath)
                    val out = FileOutputStream(destFile)

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    pageDoc.originPath = destPath
                    // If writing a page throws IOException, that page is left out of the list, so
                    // the result can have fewer entries than pageCount.
                    out.close()
                    docList.add(pageDoc)

                } catch (e: IOException) {
                    Logger.printThrowable(tag, e)
                }
            }
            // Releases the decoder once all pages are rendered.
            decodeService.recycle()

            return docList
        }
    }

}
