<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/list">
    <html><head><meta name="viewport" content="width=device-width"/><title>マイ渡航先</title></head>
      <body>
        <h1>登録した地域</h1>
        <ul><xsl:call-template name="item"><xsl:with-param name="n" select="1"/></xsl:call-template></ul>
      </body>
    </html>
  </xsl:template>
  <!-- One entry for each copy itemDetail01.xml, itemDetail02.xml, ... that exists. -->
  <xsl:template name="item">
    <xsl:param name="n"/>
    <xsl:variable name="d" select="document(concat('itemDetail', format-number($n, '00'), '.xml'))/data"/>
    <xsl:if test="$d">
      <li><xsl:value-of select="$d/Name"/><xsl:text> </xsl:text><a href="delete_item={$d/Id}">登録解除</a></li>
    </xsl:if>
    <xsl:if test="$n &lt; /list/@max">
      <xsl:call-template name="item"><xsl:with-param name="n" select="$n + 1"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
