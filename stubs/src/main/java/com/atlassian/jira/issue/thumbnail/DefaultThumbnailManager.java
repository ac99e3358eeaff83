package com.atlassian.jira.issue.thumbnail;

import com.atlassian.core.util.thumbnail.Thumbnail;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.util.AttachmentUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Stand-in of Jira for MiniWiki: PNG thumbnails (at most 200 x 200) of image attachments, in <attachment path>/thumbs. */
public class DefaultThumbnailManager implements ThumbnailManager
{
    public static final int MAX_SIZE = 200;

    public DefaultThumbnailManager()
    {
    }

    public static File thumbnailFile(Attachment attachment)
    {
        return new File(AttachmentUtils.getThumbnailDirectory(), thumbnailName(attachment.getId()));
    }

    private static String thumbnailName(long attachmentId)
    {
        return "_thumb_" + attachmentId + ".png";
    }

    public Thumbnail getThumbnail(Attachment attachment)
    {
        if (attachment == null || attachment.getMimetype() == null || !attachment.getMimetype().startsWith("image/"))
        {
            return null;
        }
        try
        {
            File thumbFile = thumbnailFile(attachment);
            BufferedImage thumb = thumbFile.exists() ? ImageIO.read(thumbFile) : null;
            if (thumb == null)
            {
                BufferedImage image = ImageIO.read(AttachmentUtils.getAttachmentFile(attachment));
                if (image == null)
                {
                    return null;
                }
                thumb = scale(image);
                ImageIO.write(thumb, "png", thumbFile);
            }
            return new Thumbnail(thumb.getHeight(), thumb.getWidth(), thumbFile.getName(), attachment.getId(), "image/png");
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static BufferedImage scale(BufferedImage image)
    {
        double factor = Math.min(1.0, Math.min((double) MAX_SIZE / image.getWidth(), (double) MAX_SIZE / image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(image.getHeight() * factor));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return thumb;
    }

    public ThumbnailedImage toThumbnailedImage(final Thumbnail thumbnail)
    {
        if (thumbnail == null)
        {
            return null;
        }
        return new ThumbnailedImage()
        {
            public long getAttachmentId()
            {
                return thumbnail.getAttachmentId();
            }

            public String getFilename()
            {
                return thumbnail.getFilename();
            }

            public String getMimeType()
            {
                return thumbnail.getMimeType();
            }

            public String getImageURL()
            {
                return "/secure/thumbnail/" + thumbnail.getAttachmentId() + "/" + thumbnail.getFilename();
            }

            public int getHeight()
            {
                return thumbnail.getHeight();
            }

            public int getWidth()
            {
                return thumbnail.getWidth();
            }
        };
    }
}
