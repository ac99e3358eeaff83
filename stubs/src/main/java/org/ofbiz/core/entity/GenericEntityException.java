package org.ofbiz.core.entity;

/* Stand-in of Jira for MiniWiki: failure of the entity store (OfBiz entity engine). */
public class GenericEntityException extends Exception
{
    public GenericEntityException(String message)
    {
        super(message);
    }
}
