package ir.solvezo.opencartapp.model;

import java.util.ArrayList;

public class FilterList extends ArrayList<Filter> {




    /**
     * Adds the filter only if no filter with the same id is present. Comparing ids means a null id
     * in the list throws.
     */
    public void AddUnique(Filter filter)
    {
        Boolean e=false;
        for (int i=0;i<this.size();i++)
        {
            if(this.get(i).getFilterID().equals(filter.getFilterID()))
                e=true;
        }
        if(!e)
            this.add(filter);
    }


    /**
     * Removing while walking forward skips the element after each removal. For example, two
     * adjacent matches leave the second one in place.
     */
    public void Remove(Filter filter)
    {
        for (int i=0;i<this.size();i++)
        {
            if(this.get(i).getFilterID().equals(filter.getFilterID()))
                this.remove(i);
        }
    }

    public Boolean Has(String filterID)
    {
        for (int i=0;i<this.size();i++)
        {
            if(this.get(i).getFilterID().equals(filterID))
               return true;
        }
        return false;
    }
}
