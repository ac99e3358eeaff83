/* Stand-in of Jira for MiniWiki: a workflow scheme: issue type id -> workflow name, with a default workflow. */
package com.atlassian.jira.workflow;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a final class here, while in Jira AssignableWorkflowScheme is an interface.
 */
public final class AssignableWorkflowScheme
{
    private final Long id;
    private final String name;
    private final String description;
    private final String defaultWorkflow;
    private final Map<String, String> mappings;

    AssignableWorkflowScheme(Long id, String name, String description, String defaultWorkflow, Map<String, String> mappings)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.defaultWorkflow = defaultWorkflow;
        this.mappings = Collections.unmodifiableMap(new LinkedHashMap<String, String>(mappings));
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    /** issue type id -> workflow name (without the default). */
    public Map<String, String> getMappings()
    {
        return mappings;
    }

    /** The default workflow set for the scheme, null if none (then Jira's "jira" workflow). */
    public String getConfiguredDefaultWorkflow()
    {
        return defaultWorkflow;
    }

    /** The workflow name for the issue type: its mapping, else the default. */
    public String getActualWorkflow(String issueTypeId)
    {
        String workflow = issueTypeId == null ? null : mappings.get(issueTypeId);
        if (workflow == null)
        {
            workflow = defaultWorkflow;
        }
        return workflow != null ? workflow : JiraWorkflow.DEFAULT_WORKFLOW_NAME;
    }

    /** A builder starting from this scheme. */
    public Builder builder()
    {
        Builder builder = new Builder(id);
        builder.setName(name);
        builder.setDescription(description);
        builder.setDefaultWorkflow(defaultWorkflow);
        builder.setMappings(mappings);
        return builder;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public static class Builder
    {
        private final Long id;
        private String name;
        private String description;
        private String defaultWorkflow;
        private final Map<String, String> mappings = new LinkedHashMap<String, String>();

        Builder(Long id)
        {
            this.id = id;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setDefaultWorkflow(String workflowName)
        {
            this.defaultWorkflow = workflowName;
            return this;
        }

        /** Sets all mappings; a null key sets the default workflow. */
        public Builder setMappings(Map<String, String> newMappings)
        {
            mappings.clear();
            if (newMappings != null)
            {
                for (Map.Entry<String, String> entry : newMappings.entrySet())
                {
                    setMapping(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder setMapping(String issueTypeId, String workflowName)
        {
            if (issueTypeId == null)
            {
                defaultWorkflow = workflowName;
            }
            else
            {
                mappings.put(issueTypeId, workflowName);
            }
            return this;
        }

        public AssignableWorkflowScheme build()
        {
            return new AssignableWorkflowScheme(id, name, description, defaultWorkflow, mappings);
        }
    }
}
