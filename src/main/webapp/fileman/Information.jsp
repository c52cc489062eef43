<%@ page contentType="text/html;charset=UTF-8" import="novell.jclient.NWFileEntryInfo" %><%@ include file="common.jspf" %>
<%
	NWFileEntryInfo info = (NWFileEntryInfo) request.getAttribute("FileEntryInfo");
	boolean folder = request.getAttribute("DirEntryInfo") != null;
	boolean quotaSet = Boolean.TRUE.equals(request.getAttribute("quotaSet"));
%>
<h3>Information</h3>
<p>Server: <%= Encode.forHtml(String.valueOf(request.getAttribute("Server"))) %>, name: <code><%= Encode.forHtml(String.valueOf(request.getAttribute("Filename"))) %></code></p>
<% if (info != null) { %>
<table border="1">
<tr><td>Size</td><td><%= info.size %></td></tr>
<tr><td>Owner</td><td><%= Encode.forHtml(info.owner) %></td></tr>
<tr><td>Created</td><td><%= dosDate(info.creationDate) %> <%= dosTime(info.creationTime) %></td></tr>
<tr><td>Modified</td><td><%= dosDate(info.modifyDate) %> <%= dosTime(info.modifyTime) %></td></tr>
<tr><td>Attributes</td><td>0x<%= Long.toHexString(info.attributes) %></td></tr>
<% if (folder) { %>
<tr><td>Space limit</td><td><%= quotaSet ? Encode.forHtml(request.getAttribute("size") + " " + request.getAttribute("sizeString")) : "none" %></td></tr>
<% if (quotaSet) { %>
<tr><td>In use</td><td><%= Encode.forHtml(request.getAttribute("UsedSpace") + " " + request.getAttribute("UsedSpaceUnit")) %></td></tr>
<tr><td>Available</td><td><%= Encode.forHtml(request.getAttribute("AvailableSpace") + " " + request.getAttribute("AvailableSpaceUnit")) %></td></tr>
<% } } %>
</table>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.PropertyBook">
<input type="hidden" name="eDir$target" value="<%= Encode.forHtmlAttribute(chosen) %>">
<input type="hidden" name="page" value="<%= request.getAttribute("eMFrame.page") %>">
<input type="hidden" name="apply" value="true">
<input type="hidden" name="setAttrBit" value="1">
<p><%= attributeBoxes(info.attributes) %></p>
<p><label><input type="checkbox" name="setOwner" value="1"> Change the owner to</label> <input name="ownerName" value="<%= Encode.forHtmlAttribute(info.owner) %>"></p>
<% if (folder) { %>
<input type="hidden" name="setQuota" value="1">
<p><label><input type="checkbox" name="sizeRestricted" value="true"<%= quotaSet ? " checked" : "" %>> Limit the space to</label>
<input name="restrictSize" value="<%= quotaSet ? Encode.forHtmlAttribute(String.valueOf(request.getAttribute("size"))) : "" %>">
<select name="quotaUnit"><% for (String unit : new String[] { "KB", "MB", "GB", "TB" }) { %><option<%= unit.equals(request.getAttribute("sizeString")) && quotaSet ? " selected" : "" %>><%= unit %></option><% } %></select></p>
<% } %>
<button type="submit">Apply</button>
</form>
<% } %>
