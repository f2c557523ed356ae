<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a command's saved output (da_output) into the XHTML page kept in the spool folder. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="yes"/>
  <xsl:template match="/da_output">
    <html xmlns="http://www.w3.org/1999/xhtml">
      <head>
        <title><xsl:value-of select="command/command_title"/></title>
        <link rel="stylesheet" type="text/css" href="da.css"/>
      </head>
      <body>
        <xsl:for-each select="command">
          <h1><xsl:value-of select="command_title"/></h1>
          <table class="info">
            <tr><th>Menu file</th><td><xsl:value-of select="menu_file"/></td></tr>
            <tr><th>Command</th><td><xsl:value-of select="command_menu"/></td></tr>
            <tr><th>Type</th><td><xsl:value-of select="command_type"/></td></tr>
            <tr><th>Arguments</th><td><xsl:value-of select="command_args"/></td></tr>
            <tr><th>Run at</th><td><xsl:value-of select="executed_time"/></td></tr>
          </table>
          <pre class="output"><xsl:value-of select="output"/></pre>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
