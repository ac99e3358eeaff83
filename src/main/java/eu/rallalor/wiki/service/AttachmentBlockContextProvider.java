/*
 * getContextMap reads the issue from the incoming context and wraps each of its attachments in a
 * SimpleAttachment whose download URL is built from the Jira base URL. It puts each wrapped
 * attachment in the image list or the file list according to its mime type. It returns a copy of
 * the context holding these lists plus helpers for the template: an IconGenerator that maps a mime
 * type to an icon name, a file-size formatter, bracket strings, a zip-entry limit and the base
 * URL.
 */
package eu.rallalor.wiki.service;

import com.atlassian.core.util.FileSize;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.attachment.Attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the context of the attachment block of a wiki page: the page's attachments split into images and files.
 */
public class AttachmentBlockContextProvider
{
    public Map<String, Object> getContextMap(Map<String, Object> context)
    {
        // The value must be an Issue if present. When the context has no issue, both lists stay
        // empty and hasAttachments is false, but every other key is still added.
        Issue issue = (Issue) context.get("issue");
        // The base URL is read once and reused for every attachment URL and again as fullBaseUrl.
        String baseUrl = ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
        List<SimpleAttachment> imageAttachments = new ArrayList<SimpleAttachment>();
        List<SimpleAttachment> fileAttachments = new ArrayList<SimpleAttachment>();
        if (issue != null)
        {
            for (Attachment attachment : ComponentAccessor.getAttachmentManager().getAttachments(issue))
            {
                SimpleAttachment simple = new SimpleAttachment(attachment, baseUrl);
                // An attachment counts as an image only when its mime type starts with "image/". A
                // null mime type makes it a file.
                if (simple.isImage())
                {
                    imageAttachments.add(simple);
                }
                else
                {
                    fileAttachments.add(simple);
                }
            }
        }
        // Copying leaves the caller's map unchanged. The keys put below replace any entries of the
        // same name already in the context.
        Map<String, Object> result = new HashMap<String, Object>(context);
        result.put("iconGenerator", new IconGenerator());
        result.put("fileSizeFormatter", new FileSize());
        // This is true when either list has at least one entry.
        result.put("hasAttachments", Boolean.valueOf(!imageAttachments.isEmpty() || !fileAttachments.isEmpty()));
        result.put("openSquareBracket", "[");
        result.put("closeSquareBracket", "]");
        result.put("imageAttachments", imageAttachments);
        result.put("fileAttachments", fileAttachments);
        result.put("maximumNumberOfZipEntriesToShow", Integer.valueOf(30));
        result.put("fullBaseUrl", baseUrl);
        return result;
    }

    /** Names the icon of an attachment by its mime type. */
    public static class IconGenerator
    {
        public String getIcon(SimpleAttachment attachment)
        {
            // A null mime type is treated as empty and so ends up as "file". The checks run in
            // order: "image/png" gives image, "application/pdf" gives pdf, "text/plain" gives
            // text, and anything else gives file.
            String mimetype = attachment.getMimetype() != null ? attachment.getMimetype() : "";
            if (mimetype.startsWith("image/")) return "image";
            if (mimetype.equals("application/pdf")) return "pdf";
            if (mimetype.startsWith("text/")) return "text";
            return "file";
        }
    }

    public static class SimpleAttachment
    {
        private final Attachment attachment;
        private final String url;

        public SimpleAttachment(Attachment attachment, String baseUrl)
        {
            this.attachment = attachment;
            // The URL is the base URL, then "/secure/attachment/", the id and the raw filename.
            // For example, id 10 and "a.png" give baseUrl + "/secure/attachment/10/a.png". The
            // filename is not URL-encoded.
            this.url = baseUrl + "/secure/attachment/" + attachment.getId() + "/" + attachment.getFilename();
        }

        public Long getId()
        {
            return attachment.getId();
        }

        public String getFilename()
        {
            return attachment.getFilename();
        }

        public String getMimetype()
        {
            return attachment.getMimetype();
        }

        public String getFilesize()
        {
            // The size is formatted from the raw byte count on each call, not stored.
            return FileSize.format(attachment.getFilesize());
        }

        public String getUrl()
        {
            return url;
        }

        public boolean isImage()
        {
            return getMimetype() != null && getMimetype().startsWith("image/");
        }
    }
}
