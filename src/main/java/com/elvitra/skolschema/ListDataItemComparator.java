/*
 * Orders list items case-insensitively by full name. When two full names tie, it tries last name,
 * then first name, then signature. It stops at the first field that is null on either side.
 */
package com.elvitra.skolschema;

import java.util.Comparator;

class ListDataItemComparator implements Comparator<ListDataItemDTO>
{
  final SelectionApplyRunnable parent;
  
  ListDataItemComparator(final SelectionApplyRunnable parent)
  {
    this.parent = parent;
  }
  
  @Override
  public int compare(final ListDataItemDTO t1, final ListDataItemDTO t2)
  {
    try
    {
      // If either fullName is null, the method falls through to return 0, so Arrays.sort, which is
      // stable for objects, keeps such items in their incoming order.
      if(t1.fullName != null && t2.fullName != null)
      {
        int ix = t1.fullName.compareToIgnoreCase(t2.fullName);
        if(ix == 0)
        {
          if(t1.lastName != null && t2.lastName != null)
          {
            ix = t1.lastName.compareToIgnoreCase(t2.lastName);
            if(ix == 0)
            {
              if(t1.firstName != null && t2.firstName != null)
              {
                ix = t1.firstName.compareToIgnoreCase(t2.firstName);
                if(ix == 0)
                {
                  if(t1.signature != null && t2.signature != null)
                  {
                    ix = t1.signature.compareToIgnoreCase(t2.signature);
                    return ix;
                  }
                }
              }
            }
          }
        }
        // Holds the fullName result, or 0 when a tie met a null lastName or firstName on either
        // side.
        return ix;
      }
    }
    catch(Exception e)
    {
      // Any exception is logged and the pair counts as equal, so a sort is not aborted.
      Common.logException(e);
    }
    return 0;
  }
}
