// Stand-in for the EaseUI library (com.hyphenate.easeui): the recruiter's details a host hands to
// the chat; no member of it is used.
package com.hyphenate.easeui;

public class IMRecruiterInfo {
}
