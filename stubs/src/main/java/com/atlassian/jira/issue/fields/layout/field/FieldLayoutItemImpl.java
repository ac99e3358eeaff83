/* Stand-in of Jira for MiniWiki: the plain FieldLayoutItem, built with its Builder. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public class FieldLayoutItemImpl implements FieldLayoutItem
{
    public static final String WIKI_RENDERER = "atlassian-wiki-renderer";
    public static final String TEXT_RENDERER = "jira-text-renderer";

    private final OrderableField orderableField;
    private final String fieldDescription;
    private final boolean hidden;
    private final boolean required;
    private final String rendererType;
    private final FieldLayout fieldLayout;

    private FieldLayoutItemImpl(Builder builder)
    {
        this.orderableField = builder.orderableField;
        this.fieldDescription = builder.fieldDescription;
        this.hidden = builder.hidden;
        this.required = builder.required;
        this.rendererType = builder.rendererType != null ? builder.rendererType : defaultRendererType(builder.orderableField);
        this.fieldLayout = builder.fieldLayout;
    }

    /** Jira's defaults: wiki renderer for description, environment and comment, text renderer elsewhere. */
    public static String defaultRendererType(OrderableField field)
    {
        if (field != null && ("description".equals(field.getId()) || "comment".equals(field.getId()) || "environment".equals(field.getId())))
        {
            return WIKI_RENDERER;
        }
        return TEXT_RENDERER;
    }

    /** Jira's defaults: summary and issue type are required, all others optional. */
    public static boolean defaultRequired(OrderableField field)
    {
        return field != null && ("summary".equals(field.getId()) || "issuetype".equals(field.getId()) || "project".equals(field.getId()));
    }

    public OrderableField getOrderableField()
    {
        return orderableField;
    }

    public String getFieldDescription()
    {
        return fieldDescription;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isRequired()
    {
        return required;
    }

    public String getRendererType()
    {
        return rendererType;
    }

    public FieldLayout getFieldLayout()
    {
        return fieldLayout;
    }

    @Override
    public String toString()
    {
        return (orderableField == null ? null : orderableField.getId()) + (required ? " required" : "") + (hidden ? " hidden" : "");
    }

    public static class Builder
    {
        private OrderableField orderableField;
        private String fieldDescription;
        private boolean hidden;
        private boolean required;
        private String rendererType;
        private FieldLayout fieldLayout;

        public Builder()
        {
        }

        public Builder(FieldLayoutItem item)
        {
            this.orderableField = item.getOrderableField();
            this.fieldDescription = item.getFieldDescription();
            this.hidden = item.isHidden();
            this.required = item.isRequired();
            this.rendererType = item.getRendererType();
            this.fieldLayout = item.getFieldLayout();
        }

        public Builder setOrderableField(OrderableField orderableField)
        {
            this.orderableField = orderableField;
            return this;
        }

        public Builder setFieldDescription(String fieldDescription)
        {
            this.fieldDescription = fieldDescription;
            return this;
        }

        public Builder setHidden(boolean hidden)
        {
            this.hidden = hidden;
            return this;
        }

        public Builder setRequired(boolean required)
        {
            this.required = required;
            return this;
        }

        public Builder setRendererType(String rendererType)
        {
            this.rendererType = rendererType;
            return this;
        }

        public Builder setFieldLayout(FieldLayout fieldLayout)
        {
            this.fieldLayout = fieldLayout;
            return this;
        }

        public FieldLayoutItem build()
        {
            return new FieldLayoutItemImpl(this);
        }
    }
}
