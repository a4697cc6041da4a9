/*
 * A list of Filter objects keyed by filter id, with helpers to add without duplicates, remove by
 * id and test membership. Every comparison calls getFilterID().equals, so each stored filter must
 * have a non-null id.
 */
package ir.solvezo.opencartapp.model;

import java.util.ArrayList;

public class FilterList extends ArrayList<Filter> {




    /**
     * Scans the whole list before adding; for example, ids [3, 7] plus a filter with id 7 stays
     * [3, 7].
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
     * Removes every filter with the same id; after a removal the same index is read again.
     */
    public void Remove(Filter filter)
    {
        for (int i=0;i<this.size();i++)
        {
            // i is an int, so remove(int) by position is chosen here, not remove(Object).
            if(this.get(i).getFilterID().equals(filter.getFilterID()))
                this.remove(i--);
        }
    }

    /**
     * Returns on the first match; an empty list gives false.
     */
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
