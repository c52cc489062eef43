/*
 * A FileManagerPropertyBookPages page whose showContent uses neither the request nor the JClient
 * context and produces nothing.
 */
package com.novell.plugins;

import com.novell.emframe.dev.PageException;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;

public class NotImpl extends FileManagerPropertyBookPages
{

    public NotImpl ()
    {
        super();
    }

    protected void showContent(HttpServletRequest req, JCContext jcc)
        throws PageException
    {
        //nothing for now
    }


}
