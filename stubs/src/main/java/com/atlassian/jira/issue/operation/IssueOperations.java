/* Stand-in of Jira for MiniWiki: the screenable issue operations. */
package com.atlassian.jira.issue.operation;

public final class IssueOperations
{
    public static final ScreenableIssueOperation CREATE_ISSUE_OPERATION = new Operation(0L, "create");
    public static final ScreenableIssueOperation EDIT_ISSUE_OPERATION = new Operation(1L, "edit");
    public static final ScreenableIssueOperation VIEW_ISSUE_OPERATION = new Operation(2L, "view");

    private IssueOperations()
    {
    }

    public static ScreenableIssueOperation getIssueOperation(Long id)
    {
        for (ScreenableIssueOperation operation : new ScreenableIssueOperation[] { CREATE_ISSUE_OPERATION, EDIT_ISSUE_OPERATION, VIEW_ISSUE_OPERATION })
        {
            if (operation.getId().equals(id))
            {
                return operation;
            }
        }
        return null;
    }

    private static final class Operation implements ScreenableIssueOperation
    {
        private final Long id;
        private final String name;

        Operation(Long id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public Long getId()
        {
            return id;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
