/* Stand-in of Jira for MiniWiki: the options of one custom field configuration, in memory. */
package com.atlassian.jira.standin;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SimpleOptions extends ArrayList<Option> implements Options
{
    private static final long serialVersionUID = 1L;
    private static final AtomicLong NEXT_ID = new AtomicLong(10000);

    public Option addOption(Option parent, String value)
    {
        SimpleOption option = new SimpleOption(NEXT_ID.getAndIncrement(), value, parent);
        if (parent == null)
        {
            option.sequence = (long) size();
            add(option);
        }
        else
        {
            option.sequence = (long) parent.getChildOptions().size();
            parent.getChildOptions().add(option);
        }
        return option;
    }

    public Option getOptionById(Long optionId)
    {
        if (optionId == null)
        {
            return null;
        }
        for (Option option : all())
        {
            if (optionId.equals(option.getOptionId()))
            {
                return option;
            }
        }
        return null;
    }

    private List<Option> all()
    {
        List<Option> result = new ArrayList<Option>();
        for (Option option : this)
        {
            result.add(option);
            result.addAll(option.getChildOptions());
        }
        return result;
    }

    static class SimpleOption implements Option
    {
        private final Long id;
        private final String value;
        private final Option parent;
        private final List<Option> children = new ArrayList<Option>();
        private Long sequence;

        SimpleOption(Long id, String value, Option parent)
        {
            this.id = id;
            this.value = value;
            this.parent = parent;
        }

        public Long getOptionId()
        {
            return id;
        }

        public Long getSequence()
        {
            return sequence;
        }

        public String getValue()
        {
            return value;
        }

        public List<Option> getChildOptions()
        {
            return children;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }
}
