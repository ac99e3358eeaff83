/*
 * Comment as shown in the page view. The constructor sets created, author, content and id, and
 * starts contentHTML equal to the raw content. A caller may later replace contentHTML with
 * rendered HTML through setContentHTML. The edit and delete flags stay false until their setters
 * are called.
 */
package eu.rallalor.wiki.webwork.gui;

public class CommentGuiEntity {

    private String created;
    private String author;
    private String content;
    private String contentHTML;
    private String id;
    private boolean canEdit;
    private boolean canDelete;

    public CommentGuiEntity(String created, String author, String content, String id) {
        this.created = created;
        this.author = author;
        this.content = content;
        // Until it is replaced, the HTML form is simply the unrendered text.
        this.contentHTML = content;
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getContentHTML() {
        return contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public String getId() {
        return id;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
