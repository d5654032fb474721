package com.norbera.common;

/**
 * The "Web2" screens: a web page named by the activity definition's url, shown like WebActivity's
 * pages but at the zoom that suits the orientation (no zoom extra).
 */
public class BaseWebViewActivity extends WebActivity
{
}
