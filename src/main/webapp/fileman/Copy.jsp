<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<h2>Copy</h2>
<p>Chosen: <code><%= Encode.forHtml(chosen) %></code></p>
