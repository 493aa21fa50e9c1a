<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies an object file and sets the site number of the data objects in it to SITE_NUMBER_PARAM
     (used by XRefAnalyzer.setSiteNumber). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="SITE_NUMBER_PARAM"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="@site-number">
    <xsl:attribute name="site-number">
      <xsl:value-of select="$SITE_NUMBER_PARAM"/>
    </xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
