/*
 * Turns an issue's description into a PDF file. getDescHTMLPage renders the description with the
 * renderer set for the issue's description field, wraps it in an XHTML page with a styled head,
 * and cleans it with JTidy. saveWikiDescriptionToPDF then lays that string out with Flying
 * Saucer's ITextRenderer and writes it to disk. Errors are printed and reported as false or null,
 * not thrown.
 */
package eu.rallalor.wiki.util;

import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.w3c.tidy.Tidy;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class PDFUtil {

    /**
     * Expects well-formed XHTML, such as the output of getDescHTMLPage, because
     * setDocumentFromString parses its input as XML.
     */
    public Boolean saveWikiDescriptionToPDF(String location, String htmlDescriptionString, Issue pageIssue) {
        try
        {
            ITextRenderer iTextRenderer = new ITextRenderer();
            iTextRenderer.setDocumentFromString(htmlDescriptionString);
            // layout() must run before createPDF, or there are no laid-out pages to write.
            iTextRenderer.layout();

            // For example, location "/tmp/wiki" and key "ABC-12" give "/tmp/wiki/ABC-12.pdf". An
            // existing file of that name is overwritten.
            String pdfFilename = location+ "/" + pageIssue.getKey() + ".pdf";

            // try-with-resources closes the file stream even when createPDF throws.
            try (FileOutputStream outputStream = new FileOutputStream(pdfFilename))
            {
                iTextRenderer.createPDF(outputStream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a null pageIssue or a missing folder, ends here as false.
            return false;
        }
        return true;
    }

    /**
     * source is the raw description text. descriptionIssue supplies the field layout and render
     * context used to turn it into HTML.
     */
    public String getDescHTMLPage(String source, Issue descriptionIssue)  {

        try {
            String returnVal = ("<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN'" +
                    "'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'><html xmlns='http://www.w3.org/1999/xhtml'>");
            returnVal+=(getHTMLHead());
            returnVal+=("<body >");
            returnVal+=(getFormattedDescription(descriptionIssue, source));
            returnVal+=("</body></html>");
            // Tidy repairs the rendered description so the whole page parses as XHTML for
            // ITextRenderer.
            returnVal=tidyHTML(returnVal);

            return returnVal;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Callers must handle null, which is returned whenever building or tidying fails.
            return null;
        }
    }

    private String getHTMLHead() {
        String returnVal = "<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>" +
                "<title>rallalor Alignment Meeting Plugin - Protocol </title>" +
                "<style type='text/css'>" +
                "@page { size: 8.5in 11in; margin: 0.5in; }" +
                "table, td { border: 1px solid gray;  border-collapse: collapse; padding: 5px; vertical-align: top;}" +
                "td#titleCell { background-color: #eaeaea; width:100px;}" +
                "td#titleRow { background-color: #eaeaea; }" +
                "td#meetingBreakRow { background-color: #eaeaea; }" +
                "td#notDiscussedRow { color: #808080; }" +
                "th { border: 1px solid gray;  border-collapse: collapse; padding: 5px; background-color: gray; color: white;}" +

                "@font-face { font-family: DejaVu Sans;  src: url(" + getTempFilePath("/fonts/DejaVuSans.ttf","DejaVuSans",".ttf") + "); -fs-pdf-font-embed: embed; -fs-pdf-font-encoding: Identity-H; }" +
                "@font-face { font-family: DejaVu Sans; font-weight: bold; src: url(" + getTempFilePath("/fonts/DejaVuSans-Bold.ttf","DejaVuSans-Bold",".ttf") + "); -fs-pdf-font-embed: embed; -fs-pdf-font-encoding: Identity-H; }" +
                "@font-face { font-family: DejaVu Sans; font-style: italic; src: url(" + getTempFilePath("/fonts/DejaVuSans-Oblique.ttf", "DejaVuSans-Oblique",".ttf") + "); -fs-pdf-font-embed: embed; -fs-pdf-font-encoding: Identity-H; }" +
                "@font-face { font-family: DejaVu Sans; font-weight: bold; font-style: italic; src: url(" + getTempFilePath("/fonts/DejaVuSans-BoldOblique.ttf", "DejaVuSans-BoldOblique",".ttf") + "); -fs-pdf-font-embed: embed; -fs-pdf-font-encoding: Identity-H; }" +

                "* {  font-family: DejaVu Sans; font-size: 10pt;}" +
                "b {font-family: DejaVu Sans; font-size: 10pt;}" +
                "h1 { font-size: 200%;} h2 { font-size: 175%;} h3 { font-size: 160%;} h4 { font-size: 140%;} h5 { font-size: 125%;} h6 { font-size: 110%;}" +
                "</style></head>";
        return returnVal;
    }

    /**
     * Copies a classpath resource to a new temp file, whose name is the prefix plus a generated
     * part plus the extension, and returns that file's URL path for use in a CSS url().
     */
    private String getTempFilePath(String classPath, String fileName, String extension ){
        try(InputStream ipStream = getClass().getResourceAsStream(classPath)){
            File tempFile = File.createTempFile(fileName,extension);
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // file, and without it Files.copy fails with FileAlreadyExistsException.
            Files.copy(ipStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return tempFile.toURI().toURL().getPath();
        }
        catch(IOException e){
            e.printStackTrace();
            // On an IOException the font url becomes empty.
            return "";
        }
    }

    private String tidyHTML(String source) {
        Tidy tidy = new Tidy();
        tidy.setInputEncoding("UTF-8");
        tidy.setOutputEncoding("UTF-8");
        // A wrap length of 0 turns off line wrapping, so long lines are not broken.
        tidy.setWraplen(0);

        tidy.setShowWarnings(false);

        try
        {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(source.getBytes("UTF-8"));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // parseDOM writes the cleaned document into outputStream, which is decoded back as
            // UTF-8.
            tidy.parseDOM(inputStream, outputStream);
            return outputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Reached only if UTF-8 is unsupported; the untidied page is then returned unchanged.
            return source;
        }
    }

    private String getFormattedDescription(Issue issue, String descriptionText) {

        // The double negative means blank: null, empty or whitespace-only text yields "".
        if (!StringUtils.isNotBlank(descriptionText))
            return "";

        JiraRendererPlugin wikiRenderer = null;
        String formattedDescription = descriptionText;
        // The field layout of the issue decides which renderer its description uses.
        FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("description");

        if (fieldLayoutItem != null) {
            String rendererType = fieldLayoutItem.getRendererType();
            RendererManager renderManager = ComponentAccessor.getRendererManager();
            wikiRenderer = renderManager.getRendererForType(rendererType);
        }

        if (wikiRenderer != null) {
            // For example, wiki markup becomes HTML. A blank rendering falls back to the raw text
            // kept in formattedDescription.
            String renderedContent = wikiRenderer.render(descriptionText, issue.getIssueRenderContext());
            if (StringUtils.isNotBlank(renderedContent))
                formattedDescription = renderedContent;
        }

        return formattedDescription;
    }
}
