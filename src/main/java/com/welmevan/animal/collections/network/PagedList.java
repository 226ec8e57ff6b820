/*
 * Hands out its elements one page at a time: the constructor copies the given items and fixes the
 * page count, and each loadNextPage call returns a new list holding the next page. The page size
 * is taken from RingtoneUtils.pageSize when the object is created; zero or less turns paging off,
 * and then every call returns the whole list.
 */
package com.welmevan.animal.collections.network;

import java.util.ArrayList;
import java.util.List;

public class PagedList<E> extends ArrayList<E>
{
    private int pageSize = RingtoneUtils.pageSize;
    /**
     * -1 means not yet computed; getMaxPage caches its first result, so items added later do not
     * change it.
     */
    private int maxPage = -1;
    /**
     * Zero-based index of the next page to return; it only grows.
     */
    private int currentPage = 0;

    public PagedList(List<E> list)
    {
        if (list != null)
        {
            this.addAll(list);
            getMaxPage();
        }

        RingtoneUtils.logErrorMessage("maxPage: " + maxPage);
    }

    public int getMaxPage()
    {
        if (maxPage == -1)
        {
            // Integer division. Size 20 with pageSize 10 gives maxPage 2, and page 2 then comes
            // back empty. Without paging (pageSize 0) it is 0.
            maxPage = hasPaging() ? this.size() / getPageSize() : 0;
        }
        return maxPage;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public boolean hasPaging()
    {
        return pageSize > 0;
    }

    public List<E> loadNextPage()
    {
        if (!hasPaging())
        {
            // Without paging each call copies every element and currentPage is not touched.
            return new ArrayList(this);
        }
        else
        {
            if (currentPage <= getMaxPage())
            {
                int from = currentPage * pageSize;
                int to = (currentPage + 1) * pageSize;

                // "to" is used as an inclusive index below
                if (to > this.size())
                {
                    // A short last page: with 25 items and pageSize 10, page 2 runs from 20 to 24.
                    // With no items it gives -1 and an empty page.
                    to = this.size() - 1;
                }
                else if (to >= pageSize)
                {
                    // Turns the exclusive end into an inclusive one, so page 0 covers 0 to 9.
                    to--;
                }
                RingtoneUtils.logErrorMessage("load Next from: " + from + " to: " + to);
                // The page counter advances even when the page returned is empty.
                currentPage += 1;

                List<E> subList = new ArrayList();
                for (int i = from; i <= to; i++)
                {
                    subList.add(this.get(i));
                }
                return subList;
            }
        }
        // Past the last page, as on a fourth call with 25 items and pageSize 10, an empty list
        // comes back.
        return new ArrayList();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex)
    {
        // Passes straight to ArrayList.subList, which returns a view backed by this list rather
        // than a copy.
        return super.subList(fromIndex, toIndex);
    }
}
