/*
 * Drives page content through the REST resource as different logged-in users against the seeded
 * WIKI and DOC issues. Covered are issue details, the listing, editing and deletion of comments
 * and attachments, summary and description updates, the project description kept in Active
 * Objects, and the zip export with one PDF per page. start() gives WIKI-2 the default priority and
 * two attachments, a PNG by bob and a text file by alice, which the details and zip tests read.
 * Every resource call runs with the rights of whoever Host.as() logged in last.
 */
package eu.rallalor;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.DefaultAttachmentManager;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.AttachmentUtils;

import eu.rallalor.wiki.ao.WikiRootDataObj;
import eu.rallalor.wiki.helper.DateHelper;
import eu.rallalor.wiki.json.AttachmentSearchResult;
import eu.rallalor.wiki.json.CommentData;
import eu.rallalor.wiki.json.IssueData;
import eu.rallalor.wiki.rest.WikiBoardResource;
import eu.rallalor.wiki.service.CommentDataService;

/** Page content through the REST resource: details, comments, attachments, summary, descriptions, zip/PDF export. */
public class PageContentTest
{
    private static WikiBoardResource rest;
    private static DefaultAttachmentManager attachments;
    /**
     * PNG bytes of a 400×100 image, used as attachment content and compared byte for byte with the
     * zip output.
     */
    private static byte[] png;

    @BeforeClass
    public static void start() throws Exception
    {
        rest = Host.start().getModule(WikiBoardResource.class);
        attachments = (DefaultAttachmentManager) ComponentAccessor.getAttachmentManager();
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        MutableIssue page = ComponentAccessor.getIssueManager().getIssueObject("WIKI-2");
        // Sets the default priority so the details can be checked against its name; the update is
        // saved without sending events.
        page.setPriority(ComponentAccessor.getConstantsManager().getDefaultPriorityObject());
        ComponentAccessor.getIssueManager().updateIssue(Host.as("admin"), page, EventDispatchOption.DO_NOT_DISPATCH, false);
        // The image has an image/png type and so gets a thumbnail. The text file is added with a
        // null content type and gets none.
        attachments.addAttachment(page, user("bob"), "plan.png", "image/png", png, new Date());
        attachments.addAttachment(page, user("alice"), "guide.txt", null, "guide text".getBytes("UTF-8"), new Date());
    }

    private static ApplicationUser user(String name)
    {
        return ComponentAccessor.getUserManager().getUserByName(name);
    }

    /**
     * Reads details as the current user, so the rights flags in the result belong to that user.
     */
    private static IssueData details(String key)
    {
        return (IssueData) rest.issueDetails(key).getEntity();
    }

    /**
     * Returns the first attachment with this file name, or null.
     */
    private static AttachmentSearchResult attachment(IssueData data, String name)
    {
        for (AttachmentSearchResult a : data.getAttachments())
        {
            if (a.getFilename().equals(name))
            {
                return a;
            }
        }
        return null;
    }

    @Test
    public void issueDetailsHoldPageCommentsAndAttachmentsWithTheUsersRights()
    {
        Host.as("bob");
        IssueData data = details("WIKI-2");
        // The stored description comes back rendered as a single HTML paragraph; "Unassigned" is
        // what a missing assignee shows as.
        assertEquals("<p>How we build and test the software.</p>", data.getDescriptionHTML());
        assertEquals("Open", data.getStatus());
        assertEquals(ComponentAccessor.getConstantsManager().getDefaultPriorityObject().getName(), data.getPriority());
        assertEquals("Alice Archer", data.getReporter().getDisplayName());
        assertEquals("Unassigned", data.getAssignedUser().getDisplayName());
        List<CommentData> comments = data.getComments();
        assertEquals("Added the build steps to the child page.", comments.get(0).body);
        // The first comment may be edited and deleted by bob; the second, alice's, may be neither.
        // Attachment rights follow the same rule: bob may delete his image but not alice's text
        // file.
        assertTrue(comments.get(0).canEdit && comments.get(0).canDelete);
        assertEquals("alice", comments.get(1).username);
        assertFalse(comments.get(1).canEdit || comments.get(1).canDelete);
        AttachmentSearchResult image = attachment(data, "plan.png");
        AttachmentSearchResult text = attachment(data, "guide.txt");
        assertTrue(image.canDelete && !text.canDelete);
        assertTrue(image.thumbnailUrl.endsWith(".png"));
        assertNull(text.thumbnailUrl);
        assertEquals("[start]", details("WIKI-1").getLabels().toString());

        DateHelper dates = new DateHelper();
        Date created = new Date(0);
        // Formats the epoch in each user's time zone. Giving alice a far-off zone changes her
        // string, and bob's result is checked again afterwards to show it does not depend on her
        // setting.
        String bobs = dates.DateToString(created, user("bob"));
        ComponentAccessor.getUserPreferencesManager().getExtendedPreferences(user("alice")).setString("jira.user.timezone", "Pacific/Kiritimati");
        assertNotEquals(bobs, dates.DateToString(created, user("alice")));
        ComponentAccessor.getUserPreferencesManager().getExtendedPreferences(user("alice")).remove("jira.user.timezone");
        assertEquals(bobs, dates.DateToString(created, user("bob")));
        MutableIssue task = ComponentAccessor.getIssueManager().getIssueObject("WIKI-5");
        // A comment with no author is shown to bob with a null user name and no edit right. The
        // comment limited to jira-administrators is hidden from him, so he sees one comment and
        // admin sees two.
        ComponentAccessor.getCommentManager().create(task, null, "Seen by a visitor", false);
        ComponentAccessor.getCommentManager().create(task, user("admin"), "Admins only", "jira-administrators", null, new Date(), false);
        comments = details("WIKI-5").getComments();
        assertEquals("1 Seen by a visitor null false", comments.size() + " " + comments.get(0).body + " " + comments.get(0).username + " " + comments.get(0).canEdit);
        // bob gets no comments for DOC-2.
        assertTrue(new CommentDataService().listComments(user("bob"), "DOC-2").isEmpty());
        Host.as("admin");
        assertEquals(2, details("WIKI-5").getComments().size());
    }

    @Test
    public void deletedCommentAndAttachmentAreGone() throws Exception
    {
        ApplicationUser bob = Host.as("bob");
        MutableIssue page = ComponentAccessor.getIssueManager().getIssueObject("WIKI-4");
        // bob's own comment and image on WIKI-4; the thumbnail check shows the image was stored.
        Comment comment = ComponentAccessor.getCommentManager().create(page, bob, "To be removed", false);
        Attachment file = attachments.addAttachment(page, bob, "old.png", "image/png", png, new Date());
        assertNotNull(attachment(details("WIKI-4"), "old.png").thumbnailUrl);
        // alice's comment and attachment stay: bob may delete only his own
        assertNull(rest.deleteComment("10001", "WIKI-2").getEntity());
        assertNull(rest.deleteAttachment("10000", "WIKI-1").getEntity());
        assertNotNull(ComponentAccessor.getCommentManager().getCommentById(10001L));
        assertNotNull(attachments.getAttachment(10000L));

        // A successful delete returns the refreshed page data. For the attachment, the file on
        // disk is removed as well as the database record.
        IssueData data = (IssueData) rest.deleteComment(comment.getId().toString(), "WIKI-4").getEntity();
        assertTrue(data.getComments().isEmpty());
        assertNull(ComponentAccessor.getCommentManager().getCommentById(comment.getId()));

        data = (IssueData) rest.deleteAttachment(file.getId().toString(), "WIKI-4").getEntity();
        assertTrue(data.getAttachments().isEmpty());
        assertNull(attachments.getAttachment(file.getId()));
        assertFalse(AttachmentUtils.getAttachmentFile(file).exists());
    }

    @Test
    public void savedCommentIsAddedOrEditedWithinEditRights()
    {
        Host.as("bob");
        // A null or empty id adds a new comment. On DOC-1, where bob may not edit, the call
        // returns 500.
        rest.editComment(null, "WIKI-3", "First note");
        rest.editComment("", "WIKI-3", "Second note");
        assertEquals(500, rest.editComment(null, "DOC-1", "Taken").getStatus());
        List<CommentData> comments = details("WIKI-3").getComments();
        assertEquals(2, comments.size());
        // The first comment listed is bob's first note; its id is kept for the edit below.
        String bobs = comments.get(0).id;

        Host.as("alice");
        rest.editComment(null, "WIKI-3", "Alice's note");
        String alices = null;
        for (CommentData c : details("WIKI-3").getComments())
        {
            // The last comment by alice wins, and that is the one she just added.
            alices = c.username.equals("alice") ? c.id : alices;
        }

        Host.as("bob");
        rest.editComment(bobs, "WIKI-3", "Edited own");
        // bob may change his own comment but not alice's, which keeps its body; the editor then
        // shows the edited text inside the textarea.
        rest.editComment(alices, "WIKI-3", "Edited by bob");
        assertEquals("Alice's note", ComponentAccessor.getCommentManager().getCommentById(Long.valueOf(alices)).getBody());
        assertEquals("Edited own", ComponentAccessor.getCommentManager().getCommentById(Long.valueOf(bobs)).getBody());
        assertTrue(rest.getCommentEditorWiki("WIKI-3", bobs).getEntity().toString().contains(">Edited own</textarea>"));

        Host.as("admin");
        // admin may edit another user's comment.
        rest.editComment(alices, "WIKI-3", "Edited by admin");
        assertEquals("Edited by admin", ComponentAccessor.getCommentManager().getCommentById(Long.valueOf(alices)).getBody());
    }

    @Test
    public void summaryIsStoredOnlyWithEditRight()
    {
        Host.as("bob");
        // The response returns the summary as stored. Without the right to edit DOC-1, the old
        // summary comes back and the issue is not changed.
        assertEquals("Weekly meetings", rest.updateSummary("WIKI-4", "Weekly meetings").getEntity());
        assertEquals("Weekly meetings", ComponentAccessor.getIssueManager().getIssueObject("WIKI-4").getSummary());
        assertEquals("User manual", rest.updateSummary("DOC-1", "Taken").getEntity());
        assertEquals("User manual", ComponentAccessor.getIssueManager().getIssueObject("DOC-1").getSummary());
    }

    @Test
    public void issueDescriptionIsEditedStoredAndRendered()
    {
        Host.as("bob");
        assertTrue(rest.getDescriptionEditorWiki("WIKI-4").getEntity().toString().contains(">Notes of the weekly meeting.</textarea>"));
        // The response is rendered HTML: "<" is escaped and a blank line splits paragraphs. The
        // raw text is stored as sent.
        String html = (String) rest.updateIssueDescription("WIKI-4", "Agenda < 1 h\n\nMinutes").getEntity();
        assertEquals("<p>Agenda &lt; 1 h</p>\n<p>Minutes</p>", html);
        assertEquals("Agenda < 1 h\n\nMinutes", ComponentAccessor.getIssueManager().getIssueObject("WIKI-4").getDescription());
        // DOC-2 refuses both the update (500) and the two editors (403), and its description stays
        // as it was.
        assertEquals(500, rest.updateIssueDescription("DOC-2", "Taken").getStatus());
        assertEquals(403, rest.getDescriptionEditorWiki("DOC-2").getStatus());
        assertEquals(403, rest.getCommentEditorWiki("DOC-2", "10003").getStatus());
        assertEquals("How to install the product.", ComponentAccessor.getIssueManager().getIssueObject("DOC-2").getDescription());
    }

    @Test
    public void projectDescriptionIsKeptInActiveObjects() throws Exception
    {
        Host.as("alice");
        // nanoTime makes the text unique on every run, so the checks find this write and not an
        // older one; "&" also shows the HTML escaping.
        String text = "Team wiki & more " + System.nanoTime();
        assertEquals("<p>" + text.replace("&", "&amp;") + "</p>", rest.updateProjectDescription("WIKI", text).getEntity());
        WikiRootDataObj[] rows = ComponentAccessor.getComponent(ActiveObjects.class).find(WikiRootDataObj.class,
                net.java.ao.Query.select().where("PROJECTKEY = ?", "WIKI"));
        // Exactly one row per project key, so saving again updates that row instead of adding a
        // second.
        assertEquals(1, rows.length);
        assertEquals(text, rows[0].getProjectDescription());
        assertTrue(rest.getProjectDescriptionEditorWiki("WIKI").getEntity().toString().contains(text.replace("&", "&amp;") + "</textarea>"));
    }

    @Test
    public void zipHoldsOneFolderPerPageWithAttachmentsAndPdf() throws Exception
    {
        Host.as("alice");
        // Without the project flag, the export holds the page's folder, named "summary (key)",
        // with its attachments and its PDF, and inside it a folder for the child page WIKI-3; the
        // zip holds five file entries in total.
        try (ZipFile zip = new ZipFile((File) rest.downloadAttachmentZip("WIKI-2", false).getEntity()))
        {
            assertEquals(5, zip.size());
            String page = "Development guides (WIKI-2)/";
            assertArrayEquals(png, read(zip, page + "plan.png"));
            assertEquals("guide text", new String(read(zip, page + "guide.txt"), "UTF-8"));
            assertEquals("%PDF", new String(read(zip, page + "WIKI-2.pdf"), 0, 4, "ISO-8859-1"));
            String child = page + "Building with Maven (WIKI-3)/";
            assertEquals("mvn -q package\nmvn test\n", new String(read(zip, child + "build-notes.txt"), "UTF-8"));
            assertEquals("%PDF", new String(read(zip, child + "WIKI-3.pdf"), 0, 4, "ISO-8859-1"));
        }

        // With the flag set, "DOC" is read as a project: DOC-2's folder is nested inside DOC-1's,
        // and the zip holds two entries.
        try (ZipFile zip = new ZipFile((File) rest.downloadAttachmentZip("DOC", true).getEntity()))
        {
            assertNotNull(zip.getEntry("User manual (DOC-1)/Installation (DOC-2)/DOC-2.pdf"));
            assertEquals(2, zip.size());
        }

        IssueImpl faq = new IssueImpl();
        faq.setProjectObject(ComponentAccessor.getProjectManager().getProjectObjByKey("DOC"));
        faq.setIssueType(ComponentAccessor.getIssueManager().getIssueObject("DOC-1").getIssueType());
        faq.setSummary("Questions / answers");
        faq.setDescription("Asked often.");
        // The new page's parent field holds "DOC". Its summary contains "/", which the export
        // turns into "_" in the folder name.
        faq.setCustomFieldValue(ComponentAccessor.getCustomFieldManager().getCustomFieldObjectsByName("MiniWiki Parent Folder").iterator().next(), "DOC");
        String key = ComponentAccessor.getIssueManager().createIssueObject(Host.as("admin"), faq).getKey();
        Host.as("alice");
        try (ZipFile zip = new ZipFile((File) rest.downloadAttachmentZip(key, false).getEntity()))
        {
            assertNotNull(zip.getEntry("Questions _ answers (" + key + ")/" + key + ".pdf"));
        }
    }

    /**
     * Reads all bytes of the named entry; a missing entry makes the call fail rather than return
     * null.
     */
    private static byte[] read(ZipFile zip, String name) throws Exception
    {
        return com.google.common.io.ByteStreams.toByteArray(zip.getInputStream(zip.getEntry(name)));
    }
}
