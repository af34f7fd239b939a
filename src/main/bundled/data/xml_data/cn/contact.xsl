<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/data">
    <html><head><meta name="viewport" content="width=device-width"/><title><xsl:value-of select="Name"/></title></head>
      <body>
        <h1><xsl:value-of select="Name"/></h1>
        <p>住所: <xsl:value-of select="Address"/></p>
        <p>電話: <a href="tel:{Tel}"><xsl:value-of select="Tel"/></a></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
