<%@ page contentType="text/html;charset=UTF-8" import="com.novell.plugins.NSSEffectiveRights" %><%@ include file="common.jspf" %>
<% NSSEffectiveRights[] list = (NSSEffectiveRights[]) request.getAttribute("NSSEffectiveRightsList"); %>
<h3>Effective rights on <code><%= Encode.forHtml(String.valueOf(request.getAttribute("Filename"))) %></code></h3>
<table border="1"><tr><th>Object</th><th>Rights (SRWCEMFA)</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><%= Encode.forHtml(list[i].trusteeDN) %></td><td><code><%= rights(list[i].trusteeRights) %></code></td></tr>
<% } %>
</table>
