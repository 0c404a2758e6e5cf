/*
 * Stand-in for the Kakao link SDK's link response (com.kakao.kakaolink.v2.KakaoLinkResponse): the
 * success result handed to the callback. The project reads nothing from it.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
