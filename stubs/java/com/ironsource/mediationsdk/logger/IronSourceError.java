package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource SDK's error type (not IronSource's code); the stand-in never fails. */
public class IronSourceError {
}
