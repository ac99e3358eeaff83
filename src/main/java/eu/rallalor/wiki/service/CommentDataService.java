package eu.rallalor.wiki.service;

import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.comments.MutableComment;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;

import eu.rallalor.wiki.helper.DateHelper;
import eu.rallalor.wiki.json.CommentData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Это класс, который обрабатывает запросы, относящиеся к работе с комментариями.
 */
public class CommentDataService {

    /**
     * Возвращает список комментариев для пользователя и id задачи.
     * @param user ApplicationUser user
     * @param issueKey ключ задачи
     * @return список комментариев
     */
    public List<CommentData> listComments(ApplicationUser user, String issueKey) {
        // An unknown key gives a null issue, and the overload then returns an empty list. All
        // permission flags are passed as false, so every entry comes back with canEdit and
        // canDelete unset.
        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
        return listComments(user, issue, false, false, false, false);
    }


    /**
     * Возвращаем список комментариев по пользователю и задаче
     * Обязательные параметры: user, issue. Остальные - для оптимизации вызовов из внешних методов.
     * @param user текущий ApplicationUser user
     * @param issue объект текущий задачи
     * @param canEditOwn флаг наличия у пользователя возможности редактировать свои комментарии
     * @param canEditAll флаг наличия у пользователяя возможности редактировать все комментарии
     * @param canDeleteOwn флаг наличия у пользователяя возможности удалять свои комментарии
     * @param canDeleteAll флаг наличия у пользователяя возможности удалять все комментарии
     */
    public List<CommentData> listComments(ApplicationUser user, Issue issue, boolean canEditOwn, boolean canEditAll, boolean canDeleteOwn, boolean canDeleteAll) {
        //подготим список комментариев в заданной задаче
        List<CommentData> commentDataList = new ArrayList<>();
        if (issue != null) {
            // Only comments this user is allowed to see are listed.
            List<Comment> comments = ComponentAccessor.getCommentManager().getCommentsForUser(issue, user);
            if (comments != null) {

                //настроим рендеринг комментария
                DateHelper dh = new DateHelper();
                JiraRendererPlugin wikiRenderer = null;
                // The renderer comes from the issue's field layout for "comment". If that field
                // has no layout item, bodies are returned raw and bodyHTML stays unset.
                FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("comment");
                if (fieldLayoutItem != null) {
                    String rendererType = fieldLayoutItem.getRendererType();
                    RendererManager renderManager = ComponentAccessor.getRendererManager();
                    wikiRenderer = renderManager.getRendererForType(rendererType);
                }

                //сортируем комментарии от новых к старым
                Collections.sort(comments, new Comparator<Comment>() {
                    @Override
                    public int compare(Comment c1, Comment c2) {
                        // The arguments are reversed (c2 before c1) so the newest creation date
                        // sorts first.
                        return c2.getCreated().compareTo(c1.getCreated());
                    }
                });

                //пробегаем по списку комментариев и добавляем их в список
                for( Comment comment : comments) {
                    CommentData commentData = new CommentData(comment.getAuthorFullName(), comment.getBody(), String.valueOf(comment.getId()));
                    //автор анонимный или удаленный - null
                    ApplicationUser author = comment.getAuthorApplicationUser();
                    // A null author yields null authorKey and username rather than an exception.
                    commentData.setAuthorKey(author != null ? author.getKey() : null);

                    //и берем аватары
                    URI commentAvatarUri = ComponentAccessor.getAvatarService().getAvatarURL(author, author);

                    //setting the avatar size
                    String avatarURL = commentAvatarUri.toString() + "&size=xsmall";
                    commentData.setAvatarURI(avatarURL);
                    commentData.setCreated(dh.DateToString(comment.getCreated(), user));
                    commentData.setUsername(author != null ? author.getUsername() : null);

                    //определим, является ли текущий пользователь автором комментария
                    if (author != null && user != null && author.getName().equals(user.getName())){
                        commentData.setUserIsAuthor(true);
                    }

                    //права пользователя на редактирование и удаление комментария
                    commentData.setcanEdit((commentData.getUserIsAuthor() && canEditOwn) || canEditAll);
                    commentData.setcanDelete((commentData.getUserIsAuthor() && canDeleteOwn) || canDeleteAll);

                    //рендерим комментарий
                    if (wikiRenderer != null)
                    {
                        String renderedContent = wikiRenderer.render(comment.getBody(), issue.getIssueRenderContext());
                        // A blank render result leaves bodyHTML unset instead of storing an empty
                        // string.
                        if (StringUtils.isNotBlank(renderedContent))
                        {
                            commentData.setBodyHTML(renderedContent);
                        }
                    }

                    //добавляем комментарий в список
                    commentDataList.add(commentData);
                }
            }
        }

        return commentDataList;
    }


    /**
     * Удаляем комментарий с id commentId
     * @param appUser ApplicationUser user
     * @param commentId id удаляемого комментария
     */
    public void deleteComment(ApplicationUser appUser, String commentId) {
        //удаляем комментарий, если есть право удалять все (36) или свои (37) комментарии
        CommentManager commentManager = ComponentAccessor.getCommentManager();
        PermissionManager pm = ComponentAccessor.getPermissionManager();
        try {
            Long id = Long.parseLong(commentId);
            MutableComment c = commentManager.getMutableComment(id);
            // Deletion is allowed with the first permission alone, or with the second permission
            // only when this user wrote the comment.
            if (!pm.hasPermission(36, c.getIssue(), appUser) && !(pm.hasPermission(37, c.getIssue(), appUser) && appUser.equals(c.getAuthorApplicationUser()))) {
                throw new IllegalStateException("No right to delete comment " + commentId);
            }
            commentManager.delete(c);
        } catch (Exception x) {
            x.printStackTrace();
            // Every failure is rethrown as IllegalArgumentException with the cause attached. That
            // includes a non-numeric id, an unknown comment and a missing permission.
            throw new IllegalArgumentException("Comment " + commentId + " was not deleted", x);
        }
    }


    public String getCommentByID(String commentId){
        CommentManager commentService = ComponentAccessor.getCommentManager();
        // -1 marks an unparsable id. Any id that fails to parse, or is negative, returns an empty
        // string instead of throwing.
        long commID = -1;
        try{
            commID = Long.parseLong(commentId);
        }
        catch (Exception x) {};

        if (commID >=0) {
            Comment comm = commentService.getCommentById(commID);
            return comm != null ? comm.getBody() : "";
        } else return "";
    }

    /**
     * Добавляем комментарий к задаче
     * @param user ApplicationUser user
     * @param issueKey Ключ задачи, к которой добавляется комментарий
     * @param commentBody тело комментария
     */
    public Boolean addComment(ApplicationUser user, String issueKey, String commentBody){

        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
        if (issue != null) {
            PermissionManager pm = ComponentAccessor.getPermissionManager();
            // The permission is checked against the case-insensitive lookup before a mutable issue
            // is loaded.
            boolean canAdd = pm.hasPermission(ProjectPermissions.ADD_COMMENTS, issue, user);
            if (canAdd) {
                //пишем коммент
                try {
                    MutableIssue mu = ComponentAccessor.getIssueManager().getIssueObject(issueKey);
                    if (mu != null) {
                        CommentManager commentManager = ComponentAccessor.getCommentManager();
                        // The final true asks Jira to dispatch the comment-created event. Any
                        // exception is printed and reported as false.
                        commentManager.create(mu, user, commentBody, true);
                        return true;
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        }

        return false;
    }


    /**
     * Обновление комментария c ID commentID
     * @param user ApplicationUser user
     * @param commentID id обновляемого комментария
     * @param issueKey - ключ задачи, по котрой будет выполняться обновление комментария
     * @param commentBody тело комментария
     */
    public Boolean updateComment(ApplicationUser user, String commentID, String issueKey, String commentBody){
        //проверяем права на редактирование комментариев
        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
        PermissionManager pm = ComponentAccessor.getPermissionManager();
        // Both permissions are false when the issue key is unknown, so the method returns false.
        boolean canEditOwn = issue != null && pm.hasPermission(ProjectPermissions.EDIT_OWN_COMMENTS, issue, user);
        boolean canEditAll = issue != null && pm.hasPermission(ProjectPermissions.EDIT_ALL_COMMENTS, issue, user);
        try {
            // A non-numeric id throws here, is caught below, and gives false.
            long commID = Long.valueOf(commentID);
            if ((issue != null) && (canEditOwn || canEditAll)) {
                CommentManager commentManager = ComponentAccessor.getCommentManager();
                // Only comments visible to this user can be matched, so an id outside this issue
                // is never updated.
                List<Comment> comments = commentManager.getCommentsForUser(issue, user);
                boolean updated = false;
                for (Comment comment : comments) {
                    // commID is boxed to Long for equals. Comparing to a Long holding the same
                    // value is true; for example, 42 matches a comment whose id is 42L.
                    if (comment.getId().equals(commID)) {
                        //без права на все комментарии можно менять только свои
                        ApplicationUser author = comment.getAuthorApplicationUser();
                        boolean isAuthor = author != null && user != null && author.getKey().equals(user.getKey());
                        if (!canEditAll && !isAuthor) {
                            // Without edit-all rights, another user's comment is skipped silently.
                            // The result is then false.
                            continue;
                        }
                        MutableComment mu = commentManager.getMutableComment(comment.getId());
                        if (mu != null) {
                            mu.setBody(commentBody);
                            Date date = new Date();
                            mu.setUpdated(date);
                            // True dispatches the comment-updated event. The updated date is set
                            // just before so listeners see the new time.
                            commentManager.update(mu, true);
                            updated = true;
                        }
                    }
                }

                // True only if at least one matching comment was written.
                return updated;
            }
        }
        catch (Exception x) {
            x.printStackTrace();
        };

        return false;
    }
}
