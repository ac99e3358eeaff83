/*
 * Holds what a wiki board page shows in one mutable object: an issue with its key, id, name,
 * comments and counts, the home and target project keys and name, a project wiki object, a
 * breadcrumb list of issues, and permission flags. Callers fill it through the setters and read it
 * back through the getters. No method computes, checks or copies anything, so each getter returns
 * exactly what its setter last stored, or the field's default. Several fields have package access,
 * so classes in this package can also read or write them directly without the setters.
 */
package eu.rallalor.wiki.webwork.gui;

import com.atlassian.jira.issue.Issue;

import eu.rallalor.wiki.ao.ProjectWikiObj;

import java.util.List;

public class WikiBoardGui {

    
    /**
     * These package-private flags are false until set, and nothing in this class interprets them.
     */
    boolean external;
    boolean justProject;
    String homeProjectKey;
    String targetProjectName;
    private String issueName;
    /**
     * Stored by reference, so changes the caller makes to the list after setComments are also seen
     * through getComments.
     */
    private List<CommentGuiEntity> comments;
    
    public String getIssueName() {
        return issueName;
    }

    public String getTargetProjectName() {
        return targetProjectName;
    }

    public void setTargetProjectName(String targetProjectName) {
        this.targetProjectName = targetProjectName;
    }

    String targetProjectKey;
    ProjectWikiObj projectWikiObj;
    private Issue issue;
    
    public boolean isJustProject() {
        return justProject;
    }

    public String getHomeProjectKey() {
        return homeProjectKey;
    }

    public String getTargetProjectKey() {
        return targetProjectKey;
    }

    public ProjectWikiObj getProjectWikiObj() {
        return projectWikiObj;
    }

    public void setProjectWikiObj(ProjectWikiObj projectWikiObj) {
        this.projectWikiObj = projectWikiObj;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public String getIssueKey() {
        return issueKey;
    }

    public void setIssueKey(String issueKey) {
        this.issueKey = issueKey;
    }


    public String getProjectId() {
        return projectId;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    /**
     * The counts are primitive ints, so an object never given a count reports zero, which cannot
     * be told apart from a real count of zero.
     */
    public int getAttatchmentCount() {
        return attatchmentCount;
    }

    public void setAttatchmentCount(int attatchmentCount) {
        this.attatchmentCount = attatchmentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the same list instance that was passed to setBreadCrumbList, or null if none was
     * set.
     */
    public List<Issue> getBreadCrumbList() {
        return breadCrumbList;
    }

    public void setBreadCrumbList(List<Issue> breadCrumbList) {
        this.breadCrumbList = breadCrumbList;
    }

     /**
      * Package-private like the flags, so same-package code can assign these strings directly, and
      * each reads as null until assigned.
      */
     String issueKey;
    String projectId;
    String issueId;
    String avatarId;
    
    private int attatchmentCount;
    private int commentCount;
    List<Issue> breadCrumbList;
    /**
     * Boxed Boolean, unlike the boolean flags, so it stays null until set, and unboxing it in a
     * condition before setCanEditIssue is called throws a NullPointerException.
     */
    private Boolean canEditIssue;    

    public void setHomeProjectKey(String homeProjectKey) {
        this.homeProjectKey = homeProjectKey;
    }

    public void setJustProject(boolean justProject) {
        this.justProject = justProject;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isExternal() {
        return external;
    }

    public void setTargetProjectKey(String targetProjectKey) {
        this.targetProjectKey = targetProjectKey;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setComments(List<CommentGuiEntity> comments) {
        this.comments = comments;
    }

    public List<CommentGuiEntity> getComments() {
        return comments;
    }

    public Boolean getCanEditIssue() {
        return canEditIssue;
    }

    public void setCanEditIssue(Boolean canEditIssue) {
        this.canEditIssue = canEditIssue;
    }

    public Boolean getCanAdministerProject() {
        return canAdministerProject;
    }

    public void setCanAdministerProject(Boolean canAdministerProject) {
        this.canAdministerProject = canAdministerProject;
    }

    public String getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(String projectStatus) {
        this.projectStatus = projectStatus;
    }

    /**
     * Also a boxed Boolean that is null until set, so the same unboxing rule as canEditIssue
     * applies.
     */
    private Boolean canAdministerProject;
    private String projectStatus;

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }
    /**
     * Primitive, so it reads as zero until setFolderCount is called.
     */
    private int folderCount; 

    
      
    
    
   
}
